/*
 * Wraps one OpenTok session for a Cordova plugin. initSession builds the Session and registers
 * this object for its session, connection, reconnection, stream-property, archive and signal
 * callbacks, and the connect, publish and subscribe calls then act on that Session. The SDK
 * callbacks keep maps keyed by stream id or connection id up to date. Later calls such as
 * sendSignal, subscribe and the property-change handlers read those maps, and each event is passed
 * on to the SessionListener given at construction. Publisher and subscriber wrappers report back
 * through the inner handler classes, which share the same maps, the publisher field and the main
 * subscriber. initSession must run before connect or initPublisher, and a publisher must exist
 * before the publishing calls.
 */
package com.galtavik.cordova;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.evnomex.videoconsulta.utils.video.Constants;
import com.galtavik.cordova.invitation.InvitationManager;
import com.galtavik.cordova.invitation.InvitationManagerListener;
import com.galtavik.cordova.invitation.OpentokInvitedSubscriber;
import com.galtavik.cordova.network.QualityView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpentokSession implements Session.SessionListener, Session.ConnectionListener, Session.ReconnectionListener, Session.StreamPropertiesListener,
        Session.ArchiveListener, Session.SignalListener {
    public static final String TAG = "VideoManager";

    private final CordovaInterface cordova;
    private final CordovaWebView webView;
    private final SessionListener listener;
    private final QualityView qualityView;
    /**
     * Handles subscribers for streams whose user type is set to something other than the
     * professional value. It is created once here and destroyed when the session disconnects.
     */
    private final InvitationManager invitationManager;
    private OpentokPublisher publisher;
    /**
     * Holds the first regular subscriber, whose view carries the network quality banner. It is
     * cleared when its stream drops or the session disconnects.
     */
    private OpentokSubscriber mainSubscriber;
    private Session session;
    private String apiKey;
    private String sessionId;
    private JSONObject sessionConfig;
    /**
     * Set to true in onConnected and to false in onDisconnected; isSessionConnected only reads it.
     */
    private boolean sessionConnected;
    private RequestQueue logQueue;
    /**
     * Keyed by connection id. It holds this client's own connection, added in onConnected, and
     * remote connections from onConnectionCreated, so sendSignal can target any of them by id.
     */
    private final HashMap<String, Connection> connectionCollection;
    /**
     * Holds remote streams from onStreamReceived and this client's published stream from
     * PublisherEventsHandler, all keyed by stream id.
     */
    private final HashMap<String, Stream> streamCollection;
    /**
     * Keyed by stream id, it holds both regular and invited subscribers, so visibility, update,
     * unsubscribe and disconnect cleanup reach both kinds.
     */
    private final HashMap<String, OpentokSubscriber> subscriberCollection; //Subscribers for streams

    /**
     * Last known audio and video flags per stream id, kept so a property-change event can report
     * the old value next to the new one.
     */
    private final HashMap<String, Boolean> streamHasAudio;
    private final HashMap<String, Boolean> streamHasVideo;
    /**
     * Width and height JSON per stream id. For remote streams it is filled only when the stream
     * counts as professional, while the published stream is always recorded.
     */
    private final HashMap<String, JSONObject> streamVideoDimensions;

    public OpentokSession(CordovaInterface cordova, CordovaWebView webView, SessionListener listener) {
        sessionConnected = false;
        this.connectionCollection = new HashMap<>();
        this.streamCollection = new HashMap<>();
        this.subscriberCollection = new HashMap<>();

        this.streamHasAudio = new HashMap<>();
        this.streamHasVideo = new HashMap<>();
        this.streamVideoDimensions = new HashMap<>();

        this.cordova = cordova;
        this.webView = webView;
        this.listener = listener;
        this.qualityView = new QualityView(cordova);

        this.invitationManager = new InvitationManager(cordova, webView, new InvitationManagerEventsHandler());
    }

    /**
     * Expects the API key at index 0, the session id at 1 and the config as a JSON string at 2. A
     * JSONException is only logged, and the Session is still built from whatever was read before
     * it.
     */
    public void initSession(JSONArray args) {
        try {
            apiKey = args.getString(0);
            sessionId = args.getString(1);
            sessionConfig = new JSONObject(args.getString(2));
        } catch (JSONException err) {
            Log.e(TAG, "session config exception: " + err.getMessage());
        }

        Log.i(TAG, "created new session with data: " + args.toString());
        session = new Session(cordova.getActivity().getApplicationContext(), apiKey, sessionId);
        session.setSessionListener(this);
        session.setConnectionListener(this);
        session.setReconnectionListener(this);
        session.setArchiveListener(this);
        session.setSignalListener(this);
        session.setStreamPropertiesListener(this);

        // A null connection id makes logOT send the initialize event. onConnected later sends the
        // connect event with the real id.
        logOT(null);
    }

    public void connect(String token) {
        session.connect(token);
    }

    public void disconnect() {
        session.disconnect();
    }

    /**
     * A connection id found in the map sends the signal only to that connection. An unknown or
     * null id finds nothing, and the signal goes to the whole session.
     */
    public void sendSignal(String type, String data, String connid) {
        Connection connection = connectionCollection.get(connid);
        if (connection == null) {
            session.sendSignal(type, data);
        } else {
            session.sendSignal(type, data, connection);
        }
    }

    /**
     * Without a Session this returns silently, so no publisher can exist before initSession.
     */
    public void initPublisher(JSONArray args) {
        if (session == null) {
            return;
        }
        this.publisher = new OpentokPublisher(this.cordova, this.webView, args, new PublisherEventsHandler());
    }

    public void destroyPublisher() {
        this.publisher.destroy();
        this.publisher = null;
    }

    public void updatePublisher(JSONArray args) {
        if (this.publisher == null) {
            return;
        }
        this.publisher.setPropertyFromArray(args);
        this.publisher.updateView();
    }

    /**
     * The published stream arrives later through PublisherEventsHandler.onStreamCreated, which
     * records it and may set up invitations.
     */
    public void startPublishing() {
        Publisher otPub = this.publisher.getPublisher();
        session.publish(otPub);
        this.publisher.show();
    }

    /**
     * The wrapper stays in the publisher field. The removal of the stream is reported through
     * onStreamDestroyed.
     */
    public void stopPublishing() {
        Publisher otPub = this.publisher.getPublisher();
        session.unpublish(otPub);
    }

    public void cycleCameraPublisher() {
        this.publisher.cycleCamera();
    }

    public void setPublisherAudio(boolean enable) {
        this.publisher.setPublishAudio(enable);
    }

    public void setPublisherVideo(boolean enable) {
        this.publisher.setPublishVideo(enable);
    }

    public void getImagePublisher(CallbackContext callback) {
        this.publisher.getImgData(callback);
    }

    /**
     * Index 0 of args is the stream id key for subscriberCollection.
     */
    public void getImageSubscriber(JSONArray args, CallbackContext callback) {
        try {
            String streamId = args.getString(0);
            OpentokSubscriber subscriber = this.subscriberCollection.get(streamId);
            subscriber.getImgData(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasPublisher() {
        return this.publisher != null;
    }

    /**
     * Index 0 is a stream id that must already be in streamCollection from onStreamReceived.
     * Example: a null user type or the professional value takes the regular path, and any other
     * value takes the invited path.
     */
    public void subscribe(JSONArray args) {
        try {
            String streamId = args.getString(0);
            Stream stream = streamCollection.get(streamId);

            String streamUserType = OpentokUtils.getStreamUserType(stream);
            boolean isInvitedSubscriber = streamUserType != null && !streamUserType.equals(OpentokUtils.USER_TYPE_PROFESSIONAL_VALUE);

            if (isInvitedSubscriber) {
                // The invitation manager may decline by returning null, and then nothing is
                // subscribed or stored.
                OpentokInvitedSubscriber invitedSubscriber = invitationManager.createSubscriber(args, stream);
                if (invitedSubscriber == null) {
                    return;
                }
                invitedSubscriber.show();
                Subscriber otSub = invitedSubscriber.getSubscriber();
                session.subscribe(otSub);
                // Stored in the same map as regular subscribers, keyed by the stream's own id.
                subscriberCollection.put(stream.getStreamId(), invitedSubscriber);
            } else {
                // All regular subscribers share a new SubscriberEventsHandler bound to this
                // session's state, so their events reach the same listener.
                OpentokSubscriber subscriber = new OpentokSubscriber(cordova, webView, args, stream, new SubscriberEventsHandler());

                subscriber.show();
                Subscriber otSub = subscriber.getSubscriber();
                session.subscribe(otSub);

                // The first regular subscriber while none is main becomes main; invited subscribers
                // never do.
                if (mainSubscriber == null) {
                    mainSubscriber = subscriber;
                }

                subscriberCollection.put(stream.getStreamId(), subscriber);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the text "false", in any case, turns audio off. Example: "FALSE" disables it, while
     * "no" or "" enables it. An unknown stream id does nothing.
     */
    public void subscribeToAudio(String streamId, String subscribe) {
        OpentokSubscriber subscriber = this.subscriberCollection.get(streamId);

        if (subscriber != null) {
            boolean sub = true;
            if (subscribe.equalsIgnoreCase("false")) {
                sub = false;
            }
            Log.i(TAG, "setting subscribeToAudio");
            subscriber.subscribeToAudio(sub);
        }
    }

    /**
     * Follows the same string rule as subscribeToAudio. For example, "False" disables video and
     * "0" enables it.
     */
    public void subscribeToVideo(String streamId, String subscribe) {
        OpentokSubscriber subscriber = this.subscriberCollection.get(streamId);
        if (subscriber != null) {
            boolean sub = true;
            if (subscribe.equalsIgnoreCase("false")) {
                sub = false;
            }
            Log.i(TAG, "setting subscribeToVideo");
            subscriber.subscribeToVideo(sub);
        }

    }

    /**
     * Detaches the SDK subscriber from the session first, then destroys the wrapper's view. An
     * unknown stream id is ignored.
     */
    public void unsubscribe(JSONArray args) {
        try {
            String streamId = args.getString(0);
            OpentokSubscriber subscriber = this.subscriberCollection.get(streamId);
            if (subscriber != null) {
                Subscriber otSub = subscriber.getSubscriber();

                session.unsubscribe(otSub);
                subscriber.destroy();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The whole args array, with the stream id at index 0, goes to setPropertyFromArray before the
     * view is refreshed.
     */
    public void updateSubscriber(JSONArray args) {
        try {

            String streamId = args.getString(0);
            OpentokSubscriber subscriber = this.subscriberCollection.get(streamId);
            if (subscriber != null) {
                subscriber.setPropertyFromArray(args);
                subscriber.updateView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void invitationRequested() {
        invitationManager.invitationRequested();
    }

    public boolean isSessionConnected() {
        return sessionConnected;
    }

    /**
     * Sends the connect log event, marks the session connected and stores the own connection
     * before the listener hears of it.
     */
    @Override
    public void onConnected(Session session) {
        logOT(session.getConnection().getConnectionId());
        Log.i(TAG, "session connected, triggering sessionConnected Event. My Cid is: " + this.session.getConnection().getConnectionId());
        sessionConnected = true;
        Connection connection = this.session.getConnection();
        connectionCollection.put(connection.getConnectionId(), connection);
        listener.onSessionConneted(connection);
    }

    /**
     * Clears all local state in order: publisher, every subscriber's view, then the maps and the
     * invitation manager. The listener is told last, so it sees an empty session.
     */
    @Override
    public void onDisconnected(Session session) {
        this.sessionConnected = false;
        // Cleared first so the network quality handlers stop drawing on a destroyed subscriber
        // view.
        this.mainSubscriber = null;
        if (this.publisher != null) {
            this.publisher.destroy();
            this.publisher = null;
        }

        // Each subscriber is destroyed before the map is cleared, because clearing alone would
        // leave their views in place.
        for (Map.Entry<String, OpentokSubscriber> entry : this.subscriberCollection.entrySet()) {
            entry.getValue().destroy();
        }
        this.subscriberCollection.clear();
        this.connectionCollection.clear();
        this.streamCollection.clear();

        this.invitationManager.destroy();

        this.listener.onSessionDisconnected();

    }

    /**
     * Records the stream and its starting audio and video flags, so later change callbacks have a
     * previous value to report.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(TAG, "stream received " + stream.getStreamId() + " connection: " + stream.getConnection().getConnectionId());
        streamCollection.put(stream.getStreamId(), stream);
        streamHasAudio.put(stream.getStreamId(), stream.hasAudio());
        streamHasVideo.put(stream.getStreamId(), stream.hasVideo());
        JSONObject videoDimensions = new JSONObject();
        try {
            String streamUserType = OpentokUtils.getStreamUserType(stream);
            // A missing user type counts as professional here, matching the regular path in
            // subscribe.
            boolean isProfessionalStream = streamUserType == null || streamUserType.equals(OpentokUtils.USER_TYPE_PROFESSIONAL_VALUE);

            if (isProfessionalStream) {
                videoDimensions.put("width", stream.getVideoWidth());
                videoDimensions.put("height", stream.getVideoHeight());
                streamVideoDimensions.put(stream.getStreamId(), videoDimensions);
            }
        } catch (JSONException err) {
        }

        this.listener.onStreamReceived(stream);

    }

    /**
     * The stream bookkeeping is removed first, so hasAtLeastOneProfessional, called below, no
     * longer counts the dropped stream.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(TAG, "session dropped stream");
        streamCollection.remove(stream.getStreamId());
        streamHasAudio.remove(stream.getStreamId());
        streamHasVideo.remove(stream.getStreamId());
        streamVideoDimensions.remove(stream.getStreamId());

        OpentokSubscriber subscriber = this.subscriberCollection.get(stream.getStreamId());
        if (subscriber != null) {
            subscriber.destroy();
            subscriberCollection.remove(stream.getStreamId());
            if (subscriber == mainSubscriber) {
                mainSubscriber = null;
            }

            // Only a dropped stream that had a subscriber can end the call. See isStreamHangUp for
            // the rule.
            if (isStreamHangUp(stream)) {
                listener.onStreamDropped(stream);
            }
        }

    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        this.listener.onSessionError(opentokError);

    }

    /**
     * Registers the remote connection so sendSignal can target it by id.
     */
    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        Log.i(TAG, "connectionCreated");
        connectionCollection.put(connection.getConnectionId(), connection);
        this.listener.onConnectionCreated(connection);

    }

    /**
     * After removal, sendSignal with this id no longer finds it and sends to the whole session.
     */
    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        Log.i(TAG, "connection dropped: " + connection.getConnectionId());
        connectionCollection.remove(connection.getConnectionId());
    }

    @Override
    public void onReconnected(Session session) {
        Log.i(TAG, "session reconnected");
        listener.onSessionReconnected();

    }

    @Override
    public void onReconnecting(Session session) {
        Log.i(TAG, "session reconnecting");
        listener.onSessionReconnecting();
    }

    @Override
    public void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType streamVideoType) {

    }

    /**
     * The previous flag is read before it is overwritten, so the event carries both the old and
     * the new value.
     */
    @Override
    public void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio) {
        boolean lastValue = this.streamHasAudio.get(stream.getStreamId());
        streamHasAudio.put(stream.getStreamId(), hasAudio);
        this.onStreamPropertyChanged("hasAudio", hasAudio, lastValue, stream);
    }

    @Override
    public void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo) {
        boolean lastValue = this.streamHasVideo.get(stream.getStreamId());
        streamHasVideo.put(stream.getStreamId(), hasVideo);
        onStreamPropertyChanged("hasVideo", hasVideo, lastValue, stream);
    }

    /**
     * Dimension changes for streams with a non-professional user type are dropped, matching
     * onStreamReceived. lastValue is null when nothing was recorded for the stream.
     */
    @Override
    public void onStreamVideoDimensionsChanged(Session session, Stream stream, int newWidth, int newHeight) {
        String streamUserType = OpentokUtils.getStreamUserType(stream);
        boolean isProfessionalStream = streamUserType == null || streamUserType.equals(OpentokUtils.USER_TYPE_PROFESSIONAL_VALUE);

        if (isProfessionalStream) {

            JSONObject lastValue = this.streamVideoDimensions.get(stream.getStreamId());
            JSONObject videoDimensions = new JSONObject();

            try {
                videoDimensions.put("width", newWidth);
                videoDimensions.put("height", newHeight);
                streamVideoDimensions.put(stream.getStreamId(), videoDimensions);
                onStreamPropertyChanged("videoDimensions", videoDimensions, lastValue, stream);
            } catch (JSONException err) {
                Log.e(TAG, "JSONException" + err.getMessage());
            }
        }
    }

    /**
     * Public pass-through that the audio, video and dimension handlers use to reach the listener.
     */
    public void onStreamPropertyChanged(String property, Object newValue, Object oldValue, Stream stream) {
        listener.onStreamPropertyChanged(property, newValue, oldValue, stream);
    }

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        this.listener.onSignalReceived(session, type, data, connection);

    }

    @Override
    public void onArchiveStarted(Session session, String id, String name) {
        this.listener.onArchiveStarted(session, id, name);
    }

    @Override
    public void onArchiveStopped(Session session, String id) {
        this.listener.onArchiveStopped(session, id);
    }

    private boolean isAudioEnabled() {
        try {
            return this.sessionConfig.getBoolean("audio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isVideoEnabled() {
        try {
            return this.sessionConfig.getBoolean("video");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the guest flag from the session config. A missing or non-boolean key prints a stack
     * trace and yields false, so invitations stay off unless the config enables them.
     */
    private boolean isGuestEnabled() {
        try {
            return this.sessionConfig.getBoolean("guest");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: a non-professional stream dropping always counts as a hang-up. A professional
     * stream dropping counts only when no professional stream is left in streamCollection.
     */
    private boolean isStreamHangUp(Stream stream) {
        return !isStreamProfessional(stream) || !hasAtLeastOneProfessional();
    }

    /**
     * Compares from the constant, so a null user type gives false here, whereas subscribe and
     * onStreamReceived treat a missing type as professional.
     */
    private boolean isStreamProfessional(Stream stream) {
        return OpentokUtils.USER_TYPE_PROFESSIONAL_VALUE.equals(OpentokUtils.getStreamUserType(stream));
    }

    /**
     * Scans streamCollection, which also holds this client's published stream, so that stream
     * counts too if its user type is professional.
     */
    private boolean hasAtLeastOneProfessional() {
        for (Stream stream : streamCollection.values()) {
            if (isStreamProfessional(stream)) return true;
        }
        return false;
    }

    public void setVisibility(boolean isVisible) {

        // Without a publisher, nothing is changed, including subscriber and invitation views. The
        // task below uses this reference, since a disconnect may null the field before it runs.
        OpentokPublisher publisher = this.publisher;
        if (publisher == null) {
            return;
        }

        cordova.getActivity().runOnUiThread(() -> {
            // GONE rather than INVISIBLE, so hidden views also give up their layout space.
            int visibility = isVisible ? View.VISIBLE : View.GONE;

            publisher.setViewVisibility(visibility);

            // Runs on the UI thread and reaches regular and invited subscribers alike, since both
            // are in this map.
            for (Map.Entry<String, OpentokSubscriber> entry : this.subscriberCollection.entrySet()) {
                entry.getValue().setViewVisibility(visibility);
            }

            invitationManager.setVisibility(visibility);
        });
    }

    /**
     * A null cid logs the initialize action. A non-null cid logs the connect action together with
     * that connection id.
     */
    private void logOT(final String cid) {
        // One request queue serves every call. The result is only logged and has no effect on
        // the session.
        if (logQueue == null) {
            logQueue = Volley.newRequestQueue(cordova.getActivity().getApplicationContext());
        }


        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://hlg.galtavik.com/prod/logging/ClientEvent",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "Log Response: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "Error logging");
                    }
                }
        ) {
            // Volley calls this when it builds the POST body and sends these pairs form-encoded,
            // so apiKey and sessionId are read at send time.
            @Override
            protected Map<String, String> getParams() {
                JSONObject payload = new JSONObject();
                try {
                    payload.put("platform", "Android");
                    payload.put("cp_version", "3.6.5");
                } catch (JSONException err) {
                    Log.i(TAG, "Error creating payload json object");
                }

                final Map<String, String> params = new HashMap<>();
                params.put("payload_type", "info");
                params.put("partner_id", apiKey);
                params.put("payload", payload.toString());
                params.put("source", "https://github.com/opentok/cordova-plugin-opentok");
                params.put("build", "2.15.3");
                params.put("session_id", sessionId);
                if (cid != null) {
                    params.put("action", "cp_on_connect");
                    params.put("connectionId", cid);
                } else {
                    params.put("action", "cp_initialize");
                }

                return params;
            }

        };
        logQueue.add(postRequest);
    }

    /**
     * Turns invitation manager events into listener calls. A kicked-out guest is reported with the
     * current session and the connection that owns the guest's stream.
     */
    public class InvitationManagerEventsHandler implements InvitationManagerListener {
        @Override
        public void onInvitationRequest() {
            listener.onInvitationRequest();
        }

        @Override
        public void onInvitationKickedOut(Subscriber subscriber) {
            Connection connection = subscriber.getStream().getConnection();
            listener.onInvitationKickedOut(session, connection);
        }
    }

    /**
     * Records the published stream in the same maps as remote streams, so the property-change and
     * professional-stream checks see it as well.
     */
    public class PublisherEventsHandler implements PublisherListener {
        @Override
        public void onStreamCreated(PublisherKit otPub, Stream stream) {
            streamCollection.put(stream.getStreamId(), stream);

            streamHasAudio.put(stream.getStreamId(), stream.hasAudio());
            streamHasVideo.put(stream.getStreamId(), stream.hasVideo());

            JSONObject videoDimensions = new JSONObject();
            try {
                videoDimensions.put("width", stream.getVideoWidth());
                videoDimensions.put("height", stream.getVideoHeight());
            } catch (JSONException err) {
            }

            // Stored without any user-type check, unlike remote streams.
            streamVideoDimensions.put(stream.getStreamId(), videoDimensions);

            // With guests enabled, the invitation manager gets the publisher container's width,
            // height, x and y truncated to int, and its translation Z, once the own stream exists.
            if (isGuestEnabled()) {
                FrameLayout publisherContainer = publisher.viewContainer;
                invitationManager.initialize(
                        publisherContainer.getWidth(),
                        publisherContainer.getHeight(),
                        (int) publisherContainer.getX(),
                        (int) publisherContainer.getY(),
                        publisherContainer.getTranslationZ()
                );
            }
            listener.onPublisherStreamCreated(stream);
        }

        /**
         * Removes the same four entries that onStreamCreated added, before telling the listener.
         */
        @Override
        public void onStreamDestroyed(PublisherKit otPub, Stream stream) {
            streamCollection.remove(stream.getStreamId());
            streamHasAudio.remove(stream.getStreamId());
            streamHasVideo.remove(stream.getStreamId());
            streamVideoDimensions.remove(stream.getStreamId());
            listener.onPublisherStreamDestroyed(stream);
        }

        @Override
        public void onError(PublisherKit otPub, OpentokError exception) {

            listener.onPublisherError(exception);
        }

        @Override
        public void onAudioLevelUpdated(PublisherKit publisherKit, float audioLevel) {
            listener.onPublisherAudioLevelUpdated(audioLevel);
        }


        /**
         * The banner sits on the main subscriber's view, so with no main subscriber this returns
         * before even reporting the quality to the listener.
         */
        @Override
        public void onNetworkQuality(Constants.QUALITY networkQuality) {
            if (mainSubscriber == null) {
                return;
            }

            if (OpentokUtils.mustShowQualityBanner(networkQuality)) {
                // The banner receives the publisher container's Z value along with the quality.
                float parentZ = publisher.viewContainer.getTranslationZ();
                qualityView.showQualityView(
                        networkQuality,
                        mainSubscriber.viewContainer,
                        Gravity.BOTTOM, parentZ);
            } else {
                qualityView.hideQualityView(mainSubscriber.viewContainer);
            }

            // The quality goes to the listener as its enum ordinal.
            listener.onPublisherNetworkQuality(networkQuality.ordinal());
        }
    }

    /**
     * Handles events for regular subscribers only. Invited subscribers are built by the invitation
     * manager with their own handling.
     */
    public class SubscriberEventsHandler implements SubscriberListener {

        @Override
        public void onConnected(SubscriberKit subscriberKit) {
            listener.onSubscriberConnected(subscriberKit);
        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {
            listener.onSubscriberDisconnected(subscriberKit);
        }

        @Override
        public void onError(SubscriberKit subscriber, OpentokError exception) {
            listener.onSubscriberError(subscriber, exception);
        }

        @Override
        public void onVideoDataReceived(SubscriberKit subscriber) {

            // When a professional stream delivers video, the publisher view, if any, and the
            // invitation views are redrawn before the listener is told.
            if (isStreamProfessional(subscriber.getStream())) {
                if (publisher != null) {
                    publisher.reDrawView();
                }
                invitationManager.reDrawView();
            }

            listener.onSubscriberVideoDataReceived(subscriber);
        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit,
                                    String reason) {
            listener.onSubscriberVideoDisabled(subscriberKit, reason);
        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {
            listener.onSubscriberVideoDisableWarning(subscriberKit);
        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
            listener.onSubscriberVideoDisableWarningLifted(subscriberKit);
        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit,
                                   String reason) {
            listener.onSubscriberVideoEnabled(subscriberKit, reason);
        }

        @Override
        public void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel) {
            listener.onSubscriberAudioLevelUpdated(subscriber, audioLevel);
        }

        @Override
        public void onNetworkQuality(Constants.QUALITY networkQuality) {
            // Uses the same banner handling as the publisher's network quality callback, placed on
            // the main subscriber's view; without a main subscriber or a publisher, the quality is
            // only reported.
            if (mainSubscriber != null && publisher != null) {
                if (OpentokUtils.mustShowQualityBanner(networkQuality)) {
                    float parentZ = publisher.viewContainer.getTranslationZ();
                    qualityView.showQualityView(
                            networkQuality,
                            mainSubscriber.viewContainer, Gravity.BOTTOM, parentZ);
                } else {
                    qualityView.hideQualityView(mainSubscriber.viewContainer);
                }
            }

            // The quality is reported as its enum ordinal even when no banner could be shown.
            listener.onSubscriberNetworkQuality(networkQuality.ordinal());
        }
    }

}
