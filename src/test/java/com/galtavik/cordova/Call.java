package com.galtavik.cordova;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.util.Map;
import java.util.UUID;

import mx.com.evtelix.vitamobile.Page;
import org.robolectric.shadows.ShadowActivity;

/**
 * The page's side of one video call: a started app whose page has added the three event groups
 * and calls OpentokAndroidPlugin through the bridge.
 */
class Call {
    static final String PLUGIN = "OpentokAndroidPlugin";
    /** name, top, left, width, height, z, audio, video, camera, ratios, fallback, bitrate, tracks, fps, size */
    static final Object[] PUBLISHER = {"TBPublisher", 10, 20, 100, 80, 3, "true", "true", "front",
            1.0, 1.0, "true", 40000, "true", "true", "15", "640x480"};

    final Page page = new Page();
    final String sessionId = UUID.randomUUID().toString();
    /**
     * Field initialisers run in order: the page exists first and all three groups are added before
     * any other call.
     */
    final String sessionEvents = exec("addEvent", "sessionEvents");
    final String publisherEvents = exec("addEvent", "publisherEvents");
    final String subscriberEvents = exec("addEvent", "subscriberEvents");

    String exec(String action, Object... args) {
        return page.exec(PLUGIN, action, args);
    }

    void connect(String config) {
        // The config string decides whether the session is a guest one.
        exec("initSession", "apiKey", sessionId, config);
        exec("connect", "token");
        Page.idle();
    }

    /** initPublisher and publish, the permissions granted; answers publish's callback id. */
    String publish() {
        exec("initPublisher", PUBLISHER);
        String publish = exec("publish");
        // publish asks for permissions first; granting them lets it go on.
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        Page.idle();
        return publish;
    }

    void answerPermissions(int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        int[] grants = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(grants, grant);
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    String subscribe(String streamId) {
        // Top, left, width, height, z, audio, video, then the width and height ratios, as for the
        // publisher.
        String callbackId = exec("subscribe", streamId, 0, 0, 50, 40, 2, "true", "true", 1.0, 1.0);
        Page.idle();
        return callbackId;
    }

    /** Connected and publishing, another participant publishing under that name, subscribed to. */
    Remote inCallWith(String streamName) {
        connect("{\"guest\":false}");
        publish();
        Remote remote = new Remote(page.activity, sessionId);
        subscribe(remote.publish(streamName).getStreamId());
        return remote;
    }

    OpentokSession session() {
        // Reads private fields by name, so renaming them breaks these helpers.
        return Page.field(page.cordovaWebView.getPluginManager().getPlugin(PLUGIN), "opentokSession");
    }

    OpentokPublisher publisher() {
        return Page.field(session(), "publisher");
    }

    OpentokSubscriber subscriber(String streamId) {
        Map<String, OpentokSubscriber> subscribers = Page.field(session(), "subscriberCollection");
        return subscribers.get(streamId);
    }
}
