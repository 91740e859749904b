/*
 * Plays a second participant in tests. It opens its own Session with the listeners already set and
 * connects in the constructor. Each session or signal callback appends a short text line to heard,
 * so a test can compare what this peer observed with what it expected. publish builds a Publisher
 * with an OpentokCustomVideoRenderer, publishes it, runs main-looper work and returns the
 * publisher's stream.
 */
package com.galtavik.cordova;

import android.content.Context;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.util.ArrayList;
import java.util.List;

import mx.com.evtelix.vitamobile.Page;

/** Another participant of the session, on the stand-in SDK directly: it records what it hears. */
class Remote implements Session.SessionListener, Session.SignalListener, PublisherKit.PublisherListener {
    /**
     * Lines are added in callback order, for example "streamReceived <name>" or "signal <type>
     * <data> <sender id>", and tests read them as a transcript.
     */
    final List<String> heard = new ArrayList<>();
    final Context context;
    final Session session;
    Publisher publisher;

    Remote(Context context, String sessionId) {
        this.context = context;
        session = new Session(context, "apiKey", sessionId);
        session.setSessionListener(this);
        session.setSignalListener(this);
        // Both listeners are set before connect so that the callbacks connect triggers reach this
        // object and get recorded.
        session.connect("remote-token");
    }

    Stream publish(String name) {
        publisher = new Publisher.Builder(context).name(name)
                .renderer(new OpentokCustomVideoRenderer(context)).build();
        publisher.setPublisherListener(this);
        session.publish(publisher);
        // Page.idle runs 25 ms of main-looper work before getStream is read.
        Page.idle();
        return publisher.getStream();
    }

    String connectionId() {
        // Gives this participant's own connection id, which a test can match against the sender id
        // in another side's signal line.
        return session.getConnection().getConnectionId();
    }

    @Override
    public void onConnected(Session session) {
        heard.add("connected");
    }

    @Override
    public void onDisconnected(Session session) {
        heard.add("disconnected");
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        heard.add("streamReceived " + stream.getName());
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        heard.add("streamDropped");
    }

    @Override
    public void onError(Session session, OpentokError error) {
        heard.add("error");
    }

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection from) {
        // from must not be null here, since its id goes into the recorded line.
        heard.add("signal " + type + " " + data + " " + from.getConnectionId());
    }

    /**
     * Publisher events are not recorded; these empty bodies only satisfy PublisherListener.
     */
    @Override
    public void onStreamCreated(PublisherKit publisher, Stream stream) {
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisher, Stream stream) {
    }

    @Override
    public void onError(PublisherKit publisher, OpentokError error) {
    }
}
