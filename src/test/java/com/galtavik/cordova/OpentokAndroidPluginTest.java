/*
 * Exercises OpentokAndroidPlugin end to end through the bridge, with remote participants in the
 * same session. A Call sets up the page and its three event groups; session actions connect,
 * signal and disconnect; publisher actions show the local camera and switch audio, video and
 * camera; subscriber actions place and follow a remote stream. Views are placed with per-axis
 * ratios and read back as JPEG snapshots, and events are checked in order on the group callbacks
 * and in what the remotes hear.
 */
package com.galtavik.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.opentok.android.Stream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import mx.com.evtelix.vitamobile.Page;
import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpentokAndroidPluginTest {

    /**
     * RED is what a camera view shows before its camera is switched and BLUE after a switch, for
     * the local view and a remote's stream alike.
     */
    private static final int RED = 0xff0000;
    private static final int BLUE = 0x0000ff;
    private static final String NO_GUEST = "{\"guest\":false}";

    @Test
    public void addEventKeepsTheLatestCallbackOfAGroup() throws Exception {
        Call call = new Call();
        call.connect(NO_GUEST);
        // Connecting yields sessionConnected as the first session event, and the group callback is
        // kept for more.
        assertEquals(Collections.singletonList("sessionConnected"), call.page.eventTypes(call.sessionEvents));
        assertTrue(call.page.results(call.sessionEvents).get(0).keepCallback);

        // Adding sessionEvents again gives a new callback id; the next event, a remote joining,
        // goes only to it, and the first callback keeps just its one result.
        String again = call.exec("addEvent", "sessionEvents");
        new Remote(call.page.activity, call.sessionId);
        Page.idle();
        assertEquals(Collections.singletonList("connectionCreated"), call.page.eventTypes(again));
        assertEquals(1, call.page.results(call.sessionEvents).size());
    }

    @Test
    public void sessionConnectsMeetsOthersRelaysAndDisconnects() throws Exception {
        Call call = new Call();
        call.exec("initSession", "apiKey", call.sessionId, NO_GUEST);
        String connect = call.exec("connect", "token");
        assertEquals(1, call.page.results(connect).get(0).status);
        Remote remote = new Remote(call.page.activity, call.sessionId);
        Page.idle();
        JSONObject created = call.page.event(call.sessionEvents, "connectionCreated");
        assertEquals(remote.connectionId(), created.getJSONObject("connection").getString("connectionId"));

        // The listener methods are called directly with a null session, so their events appear
        // without a real reconnection or archive.
        call.session().onReconnecting(null);
        call.session().onReconnected(null);
        call.session().onArchiveStarted(null, "archive-1", "consulta");
        call.session().onArchiveStopped(null, "archive-1");
        assertEquals("consulta", call.page.event(call.sessionEvents, "archiveStarted").getString("name"));

        call.publish();
        call.subscribe(remote.publish("userType=professional").getStreamId());
        // Publishing and subscribing add one native view each; disconnecting removes both and
        // drops the published stream for the remote.
        assertEquals(2, call.page.nativeViews().size());
        call.exec("disconnect");
        Page.idle();
        assertEquals(Arrays.asList("sessionConnected", "connectionCreated", "sessionReconnecting",
                "sessionReconnected", "archiveStarted", "archiveStopped", "streamCreated",
                "subscribedToStream", "sessionDisconnected"), call.page.eventTypes(call.sessionEvents));
        assertEquals(Collections.emptyList(), call.page.nativeViews());
        assertTrue(remote.heard.contains("streamDropped"));
    }

    @Test
    public void aBadTokenIsASessionError() throws Exception {
        Call rejected = new Call();
        rejected.exec("initSession", "apiKey", rejected.sessionId, "{}");
        // An empty token makes connect end in sessionError as the only event, and the session
        // stays unconnected.
        rejected.exec("connect", "");
        Page.idle();
        assertEquals(Collections.singletonList("sessionError"), rejected.page.eventTypes(rejected.sessionEvents));
        assertFalse(rejected.session().isSessionConnected());
    }

    @Test
    public void publishingShowsTheCameraAndActsOnThePublisher() throws Exception {
        Call call = new Call();
        call.connect(NO_GUEST);
        Remote remote = new Remote(call.page.activity, call.sessionId);
        call.publish();
        Page.idle();
        JSONObject stream = call.page.event(call.publisherEvents, "streamCreated").getJSONObject("stream");
        // The stream is labelled patient, its width comes from the 640x480 size in Call.PUBLISHER,
        // and the remote hears the stream name built from that label.
        assertEquals("patient", stream.getString("userType"));
        assertEquals(640, stream.getJSONObject("videoDimensions").getInt("width"));
        assertTrue(remote.heard.contains("streamReceived userType=patient&videoType=camera"));
        ImageView view = (ImageView) call.publisher().getPublisher().getView();
        assertEquals(Collections.singletonList(call.publisher().getViewContainer()), call.page.nativeViews());
        assertEquals(RED, colour(view));

        // "False" and "false" both turn publishing off, so the value is read without regard to
        // case.
        call.exec("publishAudio", "False");
        call.exec("publishVideo", "false");
        assertFalse(call.publisher().getPublisher().getPublishAudio());
        assertFalse(call.publisher().getPublisher().getPublishVideo());
        call.exec("publishVideo", "true");
        // setCameraPosition switches cameras; after 100 ms of frames the view turns from RED to
        // BLUE.
        call.exec("setCameraPosition");
        Page.idleFor(Duration.ofMillis(100));
        assertEquals(BLUE, colour(view));

        String unpublish = call.exec("unpublish");
        Page.idle();
        assertEquals(1, call.page.results(unpublish).get(0).status);
        assertEquals("streamDestroyed", last(call.page.eventTypes(call.sessionEvents)));
        assertTrue(remote.heard.contains("streamDropped"));
    }

    @Test
    public void afterUnpublishDestroyPublisherRemovesTheViewAndDisconnectStillWorks() throws Exception {
        Call call = new Call();
        call.connect(NO_GUEST);
        call.publish();
        call.exec("unpublish");
        Page.idle();
        // destroyPublisher after unpublish answers status 1 and leaves no native view, and a later
        // disconnect still reports sessionDisconnected.
        String destroy = call.exec("destroyPublisher");
        Page.idle();
        assertEquals(1, call.page.results(destroy).get(0).status);
        assertEquals(Collections.emptyList(), call.page.nativeViews());
        call.exec("disconnect");
        Page.idle();
        assertEquals("sessionDisconnected", last(call.page.eventTypes(call.sessionEvents)));
    }

    @Test
    public void remoteProfessionalStreamsAreSubscribedFollowedAndDropped() throws Exception {
        Call call = new Call();
        Remote remote = call.inCallWith("userType=professional");
        Stream stream = remote.publisher.getStream();
        JSONObject created = call.page.event(call.sessionEvents, "streamCreated").getJSONObject("stream");
        assertEquals(stream.getStreamId(), created.getString("streamId"));
        assertEquals("professional", created.getString("userType"));
        // 100 ms of frames make videoDataReceived the latest subscriber event.
        Page.idleFor(Duration.ofMillis(100));
        OpentokSubscriber subscriber = call.subscriber(stream.getStreamId());
        assertTrue(call.page.nativeViews().contains(subscriber.getViewContainer()));
        assertEquals(stream.getStreamId(), call.page.event(call.subscriberEvents, "connected").getString("streamId"));
        assertEquals(stream.getStreamId(), call.page.event(call.sessionEvents, "subscribedToStream").getString("streamId"));
        assertEquals("videoDataReceived", last(call.page.eventTypes(call.subscriberEvents)));

        // Only some casing of false turns a stream off: "FALSE" stops audio, while "no" leaves
        // video on, as "0" leaves publisher audio on further down.
        call.exec("subscribeToAudio", stream.getStreamId(), "FALSE");
        call.exec("subscribeToVideo", stream.getStreamId(), "no");
        assertFalse(subscriber.getSubscriber().getSubscribeToAudio());
        assertTrue(subscriber.getSubscriber().getSubscribeToVideo());

        // The remote stopping video gives streamPropertyChanged for hasVideo from true to false; a
        // dimension change then reports its width going from 640 to 320.
        remote.publisher.setPublishVideo(false);
        Page.idle();
        JSONObject changed = call.page.event(call.sessionEvents, "streamPropertyChanged");
        assertEquals("hasVideo", changed.getString("changedProperty"));
        assertFalse(changed.getBoolean("newValue"));
        assertTrue(changed.getBoolean("oldValue"));
        call.session().onStreamVideoDimensionsChanged(null, stream, 320, 240);
        changed = call.page.event(call.sessionEvents, "streamPropertyChanged");
        assertEquals(320, changed.getJSONObject("newValue").getInt("width"));
        assertEquals(640, changed.getJSONObject("oldValue").getInt("width"));

        String unsubscribe = call.exec("unsubscribe", stream.getStreamId());
        Page.idle();
        assertEquals(1, call.page.results(unsubscribe).get(0).status);
        assertEquals("disconnected", last(call.page.eventTypes(call.subscriberEvents)));
        assertFalse(call.page.nativeViews().contains(subscriber.getViewContainer()));

        // After unsubscribing, the remote unpublishing still reaches the session as
        // streamDestroyed.
        remote.session.unpublish(remote.publisher);
        Page.idle();
        assertEquals("streamDestroyed", last(call.page.eventTypes(call.sessionEvents)));
    }

    @Test
    public void signalsGoToTheNamedConnectionOrToTheWholeSession() throws Exception {
        Call call = new Call();
        call.connect(NO_GUEST);
        Remote addressed = new Remote(call.page.activity, call.sessionId);
        Remote other = new Remote(call.page.activity, call.sessionId);
        Page.idle();
        // The page's own connection id, which each signal it sends carries as the sender.
        String own = call.page.event(call.sessionEvents, "sessionConnected")
                .getJSONObject("connection").getString("connectionId");

        call.exec("signal", addressed.connectionId(), "chat", "hola");
        Page.idle();
        assertEquals("signal chat hola " + own, last(addressed.heard));
        assertFalse(last(other.heard).startsWith("signal"));

        // An id that matches no connection sends the signal to the whole session, so both remotes
        // hear it.
        call.exec("signal", "unknown-connection", "all", "todos");
        Page.idle();
        assertEquals("signal all todos " + own, last(other.heard));
        assertEquals("signal all todos " + own, last(addressed.heard));

        // The remote signals its own connection and then the session; the page's latest
        // signalReceived carries the remote's connection id.
        addressed.session.sendSignal("reply", "ok", addressed.session.getConnection());
        addressed.session.sendSignal("reply", "ok");
        Page.idle();
        JSONObject received = call.page.event(call.sessionEvents, "signalReceived");
        assertEquals("reply", received.getString("type"));
        assertEquals("ok", received.getString("data"));
        assertEquals(addressed.connectionId(), received.getString("connectionId"));
    }

    @Test
    public void updateViewPlacesTheViewsAndSetVisibilityHidesThem() throws Exception {
        Call call = new Call();
        String streamId = call.inCallWith(null).publisher.getStream().getStreamId();

        // Arguments are name, top, left, width, height, z, then two ratios: left 20 * 1.5 gives x
        // 30, top 10 * 2.0 gives y 20, width 100 * 1.5 = 150 and height 80 * 2.0 = 160.
        call.exec("updateView", "TBPublisher", 10, 20, 100, 80, 4, 1.5, 2.0);
        FrameLayout publisher = call.publisher().getViewContainer();
        assertEquals(30f, publisher.getX(), 0.01);
        assertEquals(20f, publisher.getY(), 0.01);
        assertEquals(150, publisher.getLayoutParams().width);
        assertEquals(160, publisher.getLayoutParams().height);
        assertEquals(4f, publisher.getTranslationZ(), 0.01);
        // A subscriber view takes the same arguments keyed by its stream id: width 60 * 2.0 = 120.
        call.exec("updateView", streamId, 5, 5, 60, 30, 1, 2.0, 2.0);
        assertEquals(120, call.subscriber(streamId).getViewContainer().getLayoutParams().width);

        call.exec("setVisibility", false);
        for (View view : call.page.nativeViews()) {
            assertEquals(View.GONE, view.getVisibility());
        }
        call.exec("setVisibility", true);
        for (View view : call.page.nativeViews()) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }

    @Test
    public void getImgDataAnswersTheLastFrameAsABase64Jpeg() throws Exception {
        Call call = new Call();
        Remote remote = call.inCallWith("userType=professional");
        String streamId = remote.publisher.getStream().getStreamId();
        // The remote switches camera, so its stream shows BLUE while the local view stays RED.
        remote.publisher.cycleCamera();
        Page.idleFor(Duration.ofMillis(100));

        // A predicate that accepts any result makes await take the first answer; JPEG is lossy, so
        // colours are compared within a tolerance.
        BufferedImage own = jpeg(call.page.await(call.exec("getImgData", "TBPublisher"), r -> true));
        assertEquals(640, own.getWidth());
        assertEquals(480, own.getHeight());
        assertNear(RED, own.getRGB(320, 240));
        BufferedImage theirs = jpeg(call.page.await(call.exec("getImgData", streamId), r -> true));
        assertNear(BLUE, theirs.getRGB(320, 240));
    }

    @Test
    public void publishingRulesAndErrors() throws Exception {
        Call call = new Call();
        // initPublisher before initSession creates no publisher; after initSession, publish before
        // connect neither asks for permissions nor answers.
        call.exec("initPublisher", Call.PUBLISHER);
        assertNull(call.publisher());
        call.exec("initSession", "apiKey", call.sessionId, NO_GUEST);
        call.exec("initPublisher", Call.PUBLISHER);
        String early = call.exec("publish");
        assertNull(shadowOf(call.page.activity).getLastRequestedPermission());
        assertEquals(Collections.emptyList(), call.page.results(early));

        call.exec("connect", "token");
        Page.idle();
        String publish = call.exec("publish");
        assertTrue(Arrays.asList(shadowOf(call.page.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        // Denying the camera answers status 9, the same status the renderer's error gives below,
        // with "permission denied", and no publisher event is sent.
        call.answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(9, call.page.results(publish).get(0).status);
        assertEquals("permission denied", call.page.results(publish).get(0).payload);
        assertEquals(Collections.emptyList(), call.page.eventTypes(call.publisherEvents));

        call.exec("publishAudio", "0");
        assertTrue(call.publisher().getPublisher().getPublishAudio());
        // A renderer that has received no frame answers its snapshot with an error.
        new OpentokCustomVideoRenderer(call.page.activity).getSnapshot(new CallbackContext("snapshot", call.page.cordovaWebView));
        assertEquals(9, call.page.results("snapshot").get(0).status);
    }

    @Test
    public void alertUserShowsItsDialog() {
        Call call = new Call();
        ((OpentokAndroidPlugin) call.page.cordovaWebView.getPluginManager().getPlugin(Call.PLUGIN)).alertUser("sin red");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("sin red", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Reads pixel (1, 1) of the bitmap shown and drops the alpha byte, so it compares directly
     * with RED or BLUE.
     */
    private static int colour(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(1, 1) & 0xffffff;
    }

    /**
     * Compares the blue, green and red bytes in turn (shifts 0, 8 and 16), each within 8 of the
     * expected value.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 8);
        }
    }

    /**
     * Checks status 1 first, then decodes the base64 payload and reads it as an image.
     */
    private static BufferedImage jpeg(Page.Result result) throws Exception {
        assertEquals(1, result.status);
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(result.payload)));
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
