/*
 * Bridges JavaScript calls from a Cordova web page to an OpentokSession and sends the session's
 * audio and video events back to the page. initialize fills functionMap, which maps each action
 * name to a handler, and creates the session. execute then looks up the action name in that map,
 * and the handler forwards the JSON arguments to the session and sometimes answers through the
 * CallbackContext. For events, JS first registers one long-lived callback per listener name
 * through addEvent, and SessionListenerHandler turns each session callback into a JSON payload
 * that triggerJSEvent sends on that callback. On API 23 and above, publish waits for a runtime
 * permission request, keeping its context in permissionsCallback until onRequestPermissionResult
 * runs.
 */
package com.galtavik.cordova;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova calls initialize before any execute, so functionMap and opentokSession are set up before
 * the first action arrives; every handler returns true, so any mapped action counts as handled.
 */
public class OpentokAndroidPlugin extends CordovaPlugin {

    /**
     * Static, so they are shared by all instances of the plugin and can be reached without a
     * plugin reference; each initialize call overwrites them.
     */
    static CordovaInterface _cordova;

    static CordovaWebView _webView;

    // Cordova UI view management:
    static JSONObject viewList = new JSONObject(); // List of registered views

    // Available Functions:
    private static final String INIT_PUBLISHER_ACTION = "initPublisher";
    /**
     * Each action string is the name JS passes to exec; initialize maps it to a handler, and a
     * name that is not mapped makes execute return false.
     */
    private static final String DESTROY_PUBLISHER_ACTION = "destroyPublisher";
    private static final String SET_CAMERA_POSITION_ACTION = "setCameraPosition";
    private static final String PUBLISH_AUDIO_ACTION = "publishAudio";
    private static final String PUBLISH_VIDEO_ACTION = "publishVideo";
    private static final String INIT_SESSION_ACTION = "initSession";
    private static final String GET_IMAGE_DATA_ACTION = "getImgData";
    private static final String ADD_EVENT_ACTION = "addEvent";
    private static final String CONNECT_ACTION = "connect";
    private static final String DISCONNECT_ACTION = "disconnect";
    private static final String SIGNAL_ACTION = "signal";
    private static final String PUBLISH_ACTION = "publish";
    private static final String UNPUBLISH_ACTION = "unpublish";
    private static final String SUBSCRIBE_ACTION = "subscribe";
    private static final String SUBSCRIBE_AUDIO_ACTION = "subscribeToAudio";
    private static final String SUBSCRIBE_VIDEO_ACTION = "subscribeToVideo";
    private static final String UNSUBSCRIBE_ACTION = "unsubscribe";
    private static final String UPDATE_VIEW_ACTION = "updateView";
    private static final String USER_INVITED_ACTION = "userInvited";
    private static final String SET_VISIBILITY_ACTION = "setVisibility";
    private static final String EXCEPTION_HANDLER_ACTION = "exceptionHandler";

    public static final String TAG = "OTPlugin";
    
    // Permissions for Android REQUIRED:
    public static final String perms[] = {
        Manifest.permission.INTERNET,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    };
    
    /**
     * Holds the publish call's context between requestPermissions and onRequestPermissionResult; a
     * second publish call before the result arrives replaces it, so only the latest caller hears
     * the permission outcome.
     */
    public CallbackContext permissionsCallback;

    /**
     * Maps a listener name such as sessionEvents, publisherEvents or subscriberEvents to the
     * callback JS registered through addEvent; registering the same name again replaces the
     * earlier callback, so only the latest one receives events.
     */
    private final HashMap<String, CallbackContext> myEventListeners = new HashMap<>();

    /**
     * Created in initialize with a SessionListenerHandler, through which it reports events back to
     * this instance; nearly every action handler delegates to it.
     */
    private OpentokSession opentokSession;

    /**
     * Dispatch table from action name to handler, filled once in initialize and only read by
     * execute.
     */
    private final HashMap<String, ExecutorInterface> functionMap = new HashMap<>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        _cordova = cordova;
        _webView = webView;
        // A transparent web view background lets whatever is drawn beneath the web view show
        // through the page's transparent areas.
        webView.getView().setBackgroundColor(Color.TRANSPARENT);
      
        Log.d(TAG, "Initialize Plugin");

        /* placing reference to CordovaView in global view list:  */
        if (!viewList.has("mainView")) {
            // viewList is static, so the has check keeps the first web view stored under mainView
            // when initialize runs again; a later web view is not stored.
            try {
                viewList.put("mainView", webView);
                Log.d(TAG, "Found CordovaView ****** " + webView);
            } catch (JSONException e1) {
                // The failure is only logged; initialization continues without the mainView entry.
                Log.e(TAG, "Critical error. Failed to retrieve Cordova's view");
            }
        }

        // initialize function mapping:
        functionMap.put(INIT_SESSION_ACTION, (array, context) -> initSession(array));
        // Each lambda adapts a handler to the (args, callbackContext) shape; a handler that needs
        // no arguments or no context simply drops it.
        functionMap.put(INIT_PUBLISHER_ACTION, (array, context) -> initPublisher(array));
        functionMap.put(DESTROY_PUBLISHER_ACTION, (array, context) -> destroyPublisher(context));
        functionMap.put(SET_CAMERA_POSITION_ACTION, (array, context) -> setCameraPosition());
        functionMap.put(PUBLISH_AUDIO_ACTION, (array, context) -> publishAudio(array));
        functionMap.put(PUBLISH_VIDEO_ACTION, (array, context) -> publishVideo(array));
        functionMap.put(ADD_EVENT_ACTION, (array, context) -> addEvent(array, context));
        functionMap.put(CONNECT_ACTION, (array, context) -> connect(array, context));
        functionMap.put(DISCONNECT_ACTION, (array, context) -> disconnect());
        functionMap.put(PUBLISH_ACTION, (array, context) -> publish(context));
        functionMap.put(UNPUBLISH_ACTION, (array, context) -> unpublish(context));
        functionMap.put(SIGNAL_ACTION, (array, context) -> signal(array));
        functionMap.put(SUBSCRIBE_ACTION, (array, context) -> subscribe(array));
        functionMap.put(UNSUBSCRIBE_ACTION, (array, context) -> unsubscribe(array, context));
        functionMap.put(SUBSCRIBE_AUDIO_ACTION, (array, context) -> subscribeToAudio(array));
        functionMap.put(SUBSCRIBE_VIDEO_ACTION, (array, context) -> subscribeToVideo(array));
        functionMap.put(UPDATE_VIEW_ACTION, (array, context) -> updateView(array));
        functionMap.put(GET_IMAGE_DATA_ACTION, (array, context) -> getImageData(array, context));
        functionMap.put(USER_INVITED_ACTION, (array, context) -> userInvited());
        functionMap.put(SET_VISIBILITY_ACTION, (array, context) -> setVisibility(array));  
        functionMap.put(EXCEPTION_HANDLER_ACTION, (array, context) -> exceptionHandler());  
        // The session is built after the map and before super.initialize; because
        // SessionListenerHandler is an inner class, its events go through this instance's
        // myEventListeners.
        this.opentokSession = new OpentokSession(cordova, webView, new SessionListenerHandler());
        super.initialize(cordova, webView);
    }

    /**
     * Runs for every JS exec call; the lookup uses the exact action name, so case matters.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, action);
        ExecutorInterface ei = functionMap.get(action);
        // unknown action: report it to Cordova as invalid
        if (ei == null) {
            return false;
        }
        // Handlers almost always return true, so a JSON error inside one is handled there; most
        // only log it, and JS gets no error result.
        return ei.execute(args, callbackContext);
    }

    /**
     * Passes the raw argument array to the session and sends no result to the context, so the JS
     * caller gets no reply from this action.
     */
    private boolean initSession(JSONArray data) {
        this.opentokSession.initSession(data);
        return true;
    }

    /**
     * As with initSession, the array goes to the session unparsed and no result is sent.
     */
    private boolean initPublisher(JSONArray data) {
        this.opentokSession.initPublisher(data);
        return true;
    }

    /**
     * Always ends the JS call with exactly one result, either success or the error text.
     */
    private boolean destroyPublisher(CallbackContext context) {
        // With no publisher, the callback gets an error.
        if (this.opentokSession.hasPublisher()) {
            this.opentokSession.destroyPublisher();
            context.success();
        } else {
            context.error("no publisher");
        }
        return true;
    }

    /**
     * No argument chooses the camera; each call only invokes cycleCameraPublisher on the session.
     */
    private boolean setCameraPosition() {
        this.opentokSession.cycleCameraPublisher();
        return true;
    }

    private boolean publishAudio(JSONArray data) {
        try {
            // Only the string false, in any letter case, disables audio: "FALSE" gives false,
            // while "0" or "no" give true, and a JSON boolean false becomes "false" through
            // getString; a missing argument throws and is only logged, leaving audio unchanged.
            boolean toggle = !data.getString(0).equalsIgnoreCase("false");
            Log.i(TAG, "setting publishAudio");
            this.opentokSession.setPublisherAudio(toggle);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }

    private boolean publishVideo(JSONArray data) {
        try {
            // Parsed as in publishAudio: only a case-insensitive "false" disables video, and a
            // missing argument leaves it unchanged.
            boolean toggle = !data.getString(0).equalsIgnoreCase("false");
            Log.i(TAG, "setting publishVideo");
            this.opentokSession.setPublisherVideo(toggle);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }

    /**
     * The context is stored without being answered so that triggerJSEvent can send it many
     * results; without a listener name the registration is skipped and only logged.
     */
    private boolean addEvent(JSONArray data, CallbackContext callbackContext) {
        try {
            Log.i(TAG, "adding new event - " + data.getString(0));
            myEventListeners.put(data.getString(0), callbackContext);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }

    private boolean connect(JSONArray data, CallbackContext context) {
        try {
            Log.i(TAG, "connect command called");
            // Success is sent as soon as opentokSession.connect returns, without waiting for the
            // sessionConnected event that onSessionConneted forwards.
            this.opentokSession.connect(data.getString(0));
            context.success();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
            // Only a missing first argument reaches this branch, and it answers the JS call with
            // the exception message.
            context.error(e.getMessage());
        }
        return true;
    }

    /**
     * Sends no result to this call's context.
     */
    private boolean disconnect() {
        this.opentokSession.disconnect();
        return true;
    }

    /**
     * Below API 23 the context is answered at once; otherwise it is kept in permissionsCallback
     * and answered in onRequestPermissionResult.
     */
    private boolean publish(CallbackContext context) {
        // When the session is not connected, or there is no publisher, the call does nothing and
        // reports neither success nor error to JS.
        if (this.opentokSession.isSessionConnected() && this.opentokSession.hasPublisher()) {
            // Below API 23 permissions are granted at install time, so publishing starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Publishing starts in onRequestPermissionResult
                cordova.requestPermissions(this, 0, perms);
                // Update the permissions callback
                permissionsCallback = context;
            } else {
                this.opentokSession.startPublishing();
                context.success();
                Log.i(TAG, "publisher is publishing");
            }
        }
        return true;
    }

    /**
     * The publisher check happens before the log line and decides between stopping and the error
     * reply.
     */
    private boolean unpublish(CallbackContext context) {
        boolean hasPublisher = this.opentokSession.hasPublisher();
        Log.i(TAG, "unpublish command called");
        // Same as destroyPublisher: with no publisher, the context gets an error.
        if (hasPublisher) {
            this.opentokSession.stopPublishing();
            context.success();
        } else {
            context.error("no publisher");
        }
        return true;
    }

    private boolean signal(JSONArray data) {
        try {
            // JS passes [connectionId, type, message], but sendSignal takes (type, message,
            // connectionId), so ["c1","chat","hi"] becomes sendSignal("chat", "hi", "c1"); if any
            // of the three is missing, nothing is sent and the error is only logged.
            String connectionId = data.getString(0);
            String type = data.getString(1);
            String message = data.getString(2);
            this.opentokSession.sendSignal(type, message, connectionId);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }

    /**
     * The whole array goes to the session unparsed, and no result is sent to this call's context.
     */
    private boolean subscribe(JSONArray data) {
        Log.i(TAG, "subscribe command called");
        Log.i(TAG, "subscribe data: " + data.toString());
        this.opentokSession.subscribe(data);
        return true;
    }

    private boolean unsubscribe(JSONArray data, CallbackContext context) {
        Log.i(TAG, "unsubscribe command called");
        Log.i(TAG, "unsubscribe data: " + data.toString());
        this.opentokSession.unsubscribe(data);
        // Success is sent after the session call whatever the array holds.
        context.success();
        return true;
    }

    private boolean subscribeToAudio(JSONArray data) {
        try {
            String streamId = data.getString(0);
            // The flag stays a string and is passed on as is; unlike publishAudio, no true or
            // false parsing happens here.
            String subscribe = data.getString(1);
            this.opentokSession.subscribeToAudio(streamId, subscribe);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }

    private boolean subscribeToVideo(JSONArray data) {
        try {
            // Same [streamId, flag] layout as subscribeToAudio, with the flag also passed on as a
            // string.
            String streamId = data.getString(0);
            String subscribe = data.getString(1);
            this.opentokSession.subscribeToVideo(streamId, subscribe);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }

    private boolean updateView(JSONArray data) {
        // The connection state is read once, before the arguments are parsed.
        boolean isSessionConnected = this.opentokSession.isSessionConnected();
        try {
            // Only the exact, case-sensitive tag "TBPublisher" targets the publisher, and only
            // while the session is connected; any other first argument is treated as a subscriber
            // update whatever the connection state.
            if (data.getString(0).equals("TBPublisher")) {
                if (isSessionConnected) {
                    Log.i(TAG, "updating view for publisher");
                    this.opentokSession.updatePublisher(data);
                }
            } else {
                Log.i(TAG, "updating view for subscriber");
                this.opentokSession.updateSubscriber(data);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }

    private boolean getImageData(JSONArray data, CallbackContext context) {
        boolean isSessionConnected = this.opentokSession.isSessionConnected();
        boolean hasPublisher = this.opentokSession.hasPublisher();
        try {
            // The publisher path needs the "TBPublisher" tag, a publisher and a connected session;
            // if either state check fails, even a TBPublisher request goes to getImageSubscriber
            // with the full array. The context is passed on in both cases for the image result.
            if (data.getString(0).equals("TBPublisher") && hasPublisher && isSessionConnected) {
                this.opentokSession.getImagePublisher(context);
            } else {
                this.opentokSession.getImageSubscriber(data, context);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
            // Only a missing first argument reaches this branch, and it answers the JS call with
            // the error message.
            context.error(e.getMessage());
        }
        return true;
    }

    /**
     * Takes no arguments and sends no result.
     */
    private boolean userInvited() {
        this.opentokSession.invitationRequested();
        return true;
    }

    private boolean setVisibility(JSONArray data) {
        try {
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
            // case; anything else throws, is logged, and setVisibility is not called.
            boolean enable= data.getBoolean(0);
            this.opentokSession.setVisibility(enable);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        return true;
    }
    
    /**
     * The request code is not checked; each result is applied to the pending publish call kept in
     * permissionsCallback.
     */
    @Override
    public void onRequestPermissionResult(
        int requestCode, String[] permissions, int[] grantResults) throws JSONException {

        // One denied permission fails the whole request; publishing starts only when every result
        // is granted.
        // An empty result array, from a cancelled request, counts as denied.
        boolean someDenied = grantResults.length == 0;
        // Example: results [GRANTED, DENIED, GRANTED] set someDenied on the second entry and the
        // error path runs; [GRANTED, GRANTED, GRANTED] leaves it false and publishing starts.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                someDenied = true;
            }
        }
        if (someDenied) {
            final PluginResult result = new PluginResult(PluginResult.Status.ERROR, "permission denied");
            // keepCallback false ends the JS call with this single error.
            result.setKeepCallback(false);
            permissionsCallback.sendPluginResult(result);
        } else {
            this.opentokSession.startPublishing();
            permissionsCallback.success();
            Log.i(TAG, "permission granted-publisher is publishing");
        }
    } 

    @SuppressWarnings("unused")
    public void alertUser(String msg) {
        // Builds a message dialog on the Cordova activity with a fixed title and no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
        builder.setMessage(msg)
                .setTitle("GaltaVik Message");
        builder.create().show();
    }

    // EventListener:
    public void triggerJSEvent(String listener, String event, Object obj) {
        // Wraps the payload as {eventType, data}; for example, event "signalReceived" with
        // {type:"chat"} reaches JS as {eventType:"signalReceived", data:{type:"chat"}}, and with a
        // null obj the data key is left out because JSONObject.put removes a key set to null.
        JSONObject evt = new JSONObject();
        try {
            evt.put("eventType", event);
            evt.put("data", obj);
        } catch (JSONException e) {
            // TODO: properly handle error situation
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, evt);
        // keepCallback true leaves the JS callback open, so the same listener can receive further
        // events.
        result.setKeepCallback(true);
        // The listener name must have been registered with addEvent before the event fires, since
        // the callback is looked up by that name.
        myEventListeners.get(listener).sendPluginResult(result);
    }

    /**
     * Nests the stream data under a stream key, so JS receives {eventType, data:{stream:{...}}}.
     */
    public void triggerStreamEvent(Stream stream, String listener, String event) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stream", OpentokUtils.createDataFromStream(stream));
            triggerJSEvent(listener, event, obj);
        } catch (JSONException e) {
            // TODO: properly handle error situation
        }
    }

    @SuppressWarnings("unused")
    private boolean exceptionHandler() {
        return true;
    }

    /**
     * Receives callbacks from OpentokSession and turns most of them into JS events on one of three
     * listener names: sessionEvents, publisherEvents or subscriberEvents.
     */
    public class SessionListenerHandler implements SessionListener {

        /**
         * The method name matches the SessionListener declaration; the payload carries a fixed
         * connected status and the connection's data.
         */
        @Override
        public void onSessionConneted(Connection connection) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", "connected");
                obj.put("connection", OpentokUtils.createDataFromConnection(connection));
                triggerJSEvent("sessionEvents", "sessionConnected", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onSessionDisconnected() {
            JSONObject obj = new JSONObject();
            try {
                // The reason is always reported as clientDisconnected, whatever ended the session.
                obj.put("reason", "clientDisconnected");
                triggerJSEvent("sessionEvents", "sessionDisconnected", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }

        }

        @Override
        public void onSessionError(OpentokError opentokError) {
            Log.e(TAG, "session exception: " + opentokError.getMessage());
            JSONObject obj = new JSONObject();
            try {
                // Here errorCode holds the error-code object itself, whereas onSubscriberError
                // sends its int value.
                obj.put("errorCode", opentokError.getErrorCode());
                obj.put("errorMessage", opentokError.getMessage());
                triggerJSEvent("sessionEvents", "sessionError", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onSessionReconnected() {
            // Sent with no payload, so the event has no data key; onSessionReconnecting does the
            // same.
            triggerJSEvent("sessionEvents", "sessionReconnected", null);
        }

        @Override
        public void onSessionReconnecting() {
            triggerJSEvent("sessionEvents", "sessionReconnecting", null);
        }

        @Override
        public void onConnectionCreated(Connection connection) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("connection", OpentokUtils.createDataFromConnection(connection));
                triggerJSEvent("sessionEvents", "connectionCreated", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onPublisherStreamCreated(Stream stream) {
            triggerStreamEvent(stream, "publisherEvents", "streamCreated");
        }

        @Override
        public void onPublisherStreamDestroyed(Stream stream) {
            // Destruction of the publisher's stream goes to sessionEvents as streamDestroyed, the
            // same name onStreamDropped uses, while its creation goes to publisherEvents.
            triggerStreamEvent(stream, "sessionEvents", "streamDestroyed");
        }

        @Override
        public void onPublisherError(OpentokError opentokError) {
            // Only logged; no JS event is sent for publisher errors.
            Log.i(TAG, "Publisher error");
        }

        @Override
        public void onPublisherAudioLevelUpdated(float audioLevel) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("audioLevel", audioLevel);
                triggerJSEvent("publisherEvents", "audioLevelUpdated", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onPublisherNetworkQuality(float networkQuality) {
            JSONObject obj = new JSONObject();
            try {
                // Sent under the key normalizedLevel as localNetworkQualityLevel; the subscriber
                // side uses the same key with the event name networkStats.
                obj.put("normalizedLevel", networkQuality);
                triggerJSEvent("sessionEvents", "localNetworkQualityLevel", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onSubscriberConnected(SubscriberKit subscriberKit) {
            JSONObject data = new JSONObject();
            // The stream id is read before the try, so it sits outside the JSON error handling.
            String streamId = subscriberKit.getStream().getStreamId();

            try {
                data.put("streamId", streamId);
                // One subscriber connection produces two events that share one payload object:
                // connected on subscriberEvents and subscribedToStream on sessionEvents.
                triggerJSEvent("subscriberEvents", "connected", data);
                triggerJSEvent("sessionEvents", "subscribedToStream", data);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
            Log.i(TAG, "subscriber" + streamId + " is connected");
        }

        @Override
        public void onSubscriberDisconnected(SubscriberKit subscriberKit) {
            Log.i(TAG, subscriberKit + " is onDisconnected");
            JSONObject obj = new JSONObject();
            String streamId = subscriberKit.getStream().getStreamId();

            try {
                obj.put("streamId", streamId);
                triggerJSEvent("subscriberEvents", "disconnected", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
            Log.i(TAG, "subscriber" + streamId + " is disconnected");
        }

        @Override
        public void onSubscriberError(SubscriberKit subscriberKit, OpentokError opentokError) {
            JSONObject obj = new JSONObject();
            String streamId = subscriberKit.getStream().getStreamId();
            // getErrorCode is called twice: first for the error-code object, then for its int
            // value.
            int errorCode = opentokError.getErrorCode().getErrorCode();
            try {
                obj.put("errorCode", errorCode);
                obj.put("streamId", streamId);
                // The error goes out under the subscribedToStream name that onSubscriberConnected
                // also uses; JS can tell the two apart by the errorCode key, which only this path
                // sets.
                triggerJSEvent("sessionEvents", "subscribedToStream", obj);
            } catch (JSONException e) {
                Log.e(TAG, "subscriber exception: " + opentokError.getMessage() + ", stream id: " + subscriberKit.getStream().getStreamId());
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onSubscriberVideoDataReceived(SubscriberKit subscriberKit) {
            // No stream id is included, so the event does not say which subscriber received video.
            triggerJSEvent("subscriberEvents", "videoDataReceived", null);
        }

        @Override
        public void onSubscriberVideoEnabled(SubscriberKit subscriberKit, String reason) {
            JSONObject obj = new JSONObject();
            try {
                // The reason string is passed through unchanged; onSubscriberVideoDisabled sends
                // the same shape under videoDisabled.
                obj.put("reason", reason);
                triggerJSEvent("subscriberEvents", "videoEnabled", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onSubscriberVideoDisabled(SubscriberKit subscriberKit, String reason) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("reason", reason);
                triggerJSEvent("subscriberEvents", "videoDisabled", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onSubscriberVideoDisableWarning(SubscriberKit subscriberKit) {
            triggerJSEvent("subscriberEvents", "videoDisableWarning", null);
        }

        @Override
        public void onSubscriberVideoDisableWarningLifted(SubscriberKit subscriberKit) {
            triggerJSEvent("subscriberEvents", "videoDisableWarningLifted", null);
        }

        @Override
        public void onSubscriberAudioLevelUpdated(SubscriberKit subscriberKit, float audioLevel) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("audioLevel", audioLevel);
                triggerJSEvent("subscriberEvents", "audioLevelUpdated", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onSubscriberNetworkQuality(float networkQuality) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("normalizedLevel", networkQuality);
                triggerJSEvent("sessionEvents", "networkStats", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onStreamPropertyChanged(String property, Object newValue, Object oldValue, Stream stream) {
            JSONObject obj = new JSONObject();
            try {
                // newValue and oldValue go in as given objects; if either is null, its key is
                // dropped from the payload because JSONObject.put removes keys set to null.
                JSONObject streamMap = OpentokUtils.createDataFromStream(stream);
                obj.put("changedProperty", property);
                obj.put("newValue", newValue);
                obj.put("oldValue", oldValue);
                obj.put("stream", streamMap);
                triggerJSEvent("sessionEvents", "streamPropertyChanged", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onStreamReceived(Stream stream) {
            // Remote streams use the same streamCreated name as the publisher's own stream, but
            // they are sent on sessionEvents, not publisherEvents.
            triggerStreamEvent(stream, "sessionEvents", "streamCreated");
        }

        @Override
        public void onStreamDropped(Stream stream) {
            triggerStreamEvent(stream, "sessionEvents", "streamDestroyed");
        }

        @Override
        public void onSignalReceived(Session session, String type, String data, Connection fromConnection) {
            JSONObject obj = new JSONObject();
            Log.i(TAG, "signal type: " + type);
            Log.i(TAG, "signal data: " + data);
            try {
                obj.put("type", type);
                obj.put("data", data);
                // connectionId is added only when the sending connection is known; a null
                // fromConnection leaves the key out.
                if (fromConnection != null) { obj.put("connectionId", fromConnection.getConnectionId()); }
                triggerJSEvent("sessionEvents", "signalReceived", obj);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onArchiveStarted(Session session, String id, String name) {
            JSONObject obj = new JSONObject();
            try {
                // The payload carries the archive id and name; onArchiveStopped sends only the id.
                obj.put("id", id);
                obj.put("name", name);
                triggerJSEvent("sessionEvents", "archiveStarted", obj);
            } catch (JSONException e) {
                Log.i(TAG, "archive started: " + id + " - " + name);
            }
        }

        @Override
        public void onArchiveStopped(Session session, String id) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", id);
                triggerJSEvent("sessionEvents", "archiveStopped", obj);
            } catch (JSONException e) {
                Log.i(TAG, "archive stopped: " + id);
            }
        }

        @Override
        public void onInvitationRequest() {
            // Sent with no payload, so JS receives only the event type.
            triggerJSEvent("sessionEvents", "didSelectInvite", null);
        }

        @Override
        public void onInvitationKickedOut(Session session, Connection connection) {
            JSONObject obj = new JSONObject();
            try {
                // The payload identifies both the session and the connection the callback reports.
                obj.put("sessionId", session.getSessionId());
                obj.put("connectionId", connection.getConnectionId());
                triggerJSEvent("sessionEvents", "didKickOutInvite", obj);
            } catch (JSONException e) {
                Log.i(TAG, "JSONException: " + e.getMessage());
            }
        }
    }
}
