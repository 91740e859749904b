// Stand-in for the OpenTok SDK (see README): a small in-process loopback of a session server.
// Sessions made in one process with the same session id share one room; every callback is posted
// to the main looper, a round trip's time after the call that caused it.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean hasAudio);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean hasVideo);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType);
    }

    public interface ArchiveListener {
        void onArchiveStarted(Session session, String id, String name);

        void onArchiveStopped(Session session, String id);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    /**
     * Every callback waits this fixed delay, unlike the SDK, whose callbacks arrive as fast as the
     * real network lets them.
     */
    static final long SERVER_ROUND_TRIP_MS = 20;
    /** The connected sessions of each session id. */
    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private StreamPropertiesListener streamPropertiesListener;
    private SignalListener signalListener;
    // Reconnection and archives come from the real server: the stand-in only keeps these listeners.
    private ReconnectionListener reconnectionListener;
    private ArchiveListener archiveListener;
    private Connection connection;
    private final List<PublisherKit> published = new ArrayList<>();
    final List<SubscriberKit> subscribers = new ArrayList<>();

    /**
     * The context and apiKey are ignored here. The SDK sends the apiKey with the token to the
     * OpenTok servers to join the session.
     */
    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    public void setArchiveListener(ArchiveListener listener) {
        archiveListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
        streamPropertiesListener = listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public void connect(String token) {
        // This stub accepts any non-empty token. In the SDK, the server checks the token against
        // the apiKey and session id and can refuse it.
        if (token == null || token.isEmpty()) {
            OpentokError error = new OpentokError(OpentokError.ErrorCode.InvalidToken, "Invalid token");
            answer(() -> sessionListener.onError(this, error));
            return;
        }
        Connection own = new Connection(UUID.randomUUID().toString(), System.currentTimeMillis(), null);
        connection = own;
        List<Session> others = new ArrayList<>(room());
        for (Session other : others) {
            other.answer(() -> {
                if (other.connectionListener != null) {
                    other.connectionListener.onConnectionCreated(other, own);
                }
            });
        }
        room().add(this);
        answer(() -> {
            for (Session other : others) {
                if (connectionListener != null) {
                    connectionListener.onConnectionCreated(this, other.connection);
                }
            }
            sessionListener.onConnected(this);
            for (Session other : others) {
                for (PublisherKit publisher : other.published) {
                    sessionListener.onStreamReceived(this, publisher.stream);
                }
            }
        });
    }

    public void disconnect() {
        if (connection == null) {
            return;
        }
        for (PublisherKit publisher : new ArrayList<>(published)) {
            dropStream(publisher);
        }
        subscribers.clear();
        room().remove(this);
        Connection gone = connection;
        connection = null;
        for (Session other : room()) {
            other.answer(() -> {
                if (other.connectionListener != null) {
                    other.connectionListener.onConnectionDestroyed(other, gone);
                }
            });
        }
        answer(() -> sessionListener.onDisconnected(this));
    }

    public void publish(PublisherKit publisher) {
        if (connection == null) {
            return;
        }
        Stream stream = new Stream(UUID.randomUUID().toString(), publisher.name, connection,
                System.currentTimeMillis(), publisher.publishAudio, publisher.publishVideo,
                publisher.width, publisher.height);
        publisher.session = this;
        publisher.stream = stream;
        published.add(publisher);
        answer(() -> publisher.publisherListener.onStreamCreated(publisher, stream));
        for (Session other : others()) {
            other.answer(() -> other.sessionListener.onStreamReceived(other, stream));
        }
    }

    public void unpublish(PublisherKit publisher) {
        if (!published.contains(publisher)) {
            return;
        }
        Stream stream = publisher.stream;
        dropStream(publisher);
        answer(() -> publisher.publisherListener.onStreamDestroyed(publisher, stream));
    }

    /**
     * No media comes from a server here: frames reach the subscriber only through deliverFrame,
     * from a publisher in this same process. In the SDK, subscribers receive the stream's media
     * over the network.
     */
    public void subscribe(SubscriberKit subscriber) {
        subscriber.session = this;
        answer(() -> {
            subscribers.add(subscriber);
            subscriber.subscriberListener.onConnected(subscriber);
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        if (subscribers.remove(subscriber)) {
            answer(() -> subscriber.subscriberListener.onDisconnected(subscriber));
        }
    }

    /** Reaches every session in the room, this one too. */
    public void sendSignal(String type, String data) {
        signal(type, data, null);
    }

    /** Reaches only the session of that connection. */
    public void sendSignal(String type, String data, Connection to) {
        signal(type, data, to);
    }

    private void signal(String type, String data, Connection to) {
        Connection from = connection;
        for (Session target : room()) {
            if (to == null || to.getConnectionId().equals(target.connection.getConnectionId())) {
                target.answer(() -> {
                    if (target.signalListener != null) {
                        target.signalListener.onSignalReceived(target, type, data, from);
                    }
                });
            }
        }
    }

    void streamChanged(Stream stream, boolean audio, boolean value) {
        for (Session other : others()) {
            other.answer(() -> {
                if (other.streamPropertiesListener == null) {
                    return;
                }
                if (audio) {
                    other.streamPropertiesListener.onStreamHasAudioChanged(other, stream, value);
                } else {
                    other.streamPropertiesListener.onStreamHasVideoChanged(other, stream, value);
                }
            });
        }
    }

    void deliverFrame(Stream stream, BaseVideoRenderer.Frame frame) {
        for (Session target : room()) {
            for (SubscriberKit subscriber : new ArrayList<>(target.subscribers)) {
                if (subscriber.getStream() == stream) {
                    subscriber.frameArrived(frame);
                }
            }
        }
    }

    private void dropStream(PublisherKit publisher) {
        Stream stream = publisher.stream;
        published.remove(publisher);
        publisher.session = null;
        publisher.stream = null;
        for (Session other : others()) {
            other.answer(() -> other.sessionListener.onStreamDropped(other, stream));
        }
    }

    /** Posts a server's answer to the main looper, after the time a round trip takes. */
    private void answer(Runnable callback) {
        mainHandler.postDelayed(callback, SERVER_ROUND_TRIP_MS);
    }

    private List<Session> room() {
        return ROOMS.computeIfAbsent(sessionId, id -> new ArrayList<>());
    }

    private List<Session> others() {
        List<Session> others = new ArrayList<>(room());
        others.remove(this);
        return others;
    }
}
