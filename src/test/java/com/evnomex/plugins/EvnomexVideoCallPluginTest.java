/*
 * Drives EvnomexVideoCallPlugin through the Cordova bridge of a started page and checks what
 * reaches the page and the app. open starts the call screen for a result and keeps its callback
 * open for events; each later event goes out both as an in-app broadcast and as a kept result on
 * the open callback; the call screen's result ends that callback with close. The broadcast
 * receiver lasts until the Cordova web view is destroyed, and close finishes the hosting activity.
 */
package com.evnomex.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import mx.com.evtelix.vitamobile.Page;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EvnomexVideoCallPluginTest {

    private static final String PLUGIN = "EvnomexVideoCallPlugin";

    private final Page page = new Page();

    /**
     * The plugin may start the call screen after exec has returned, so this polls up to 500 times,
     * 10 ms apart (about five seconds), and fails if nothing was started for a result.
     */
    private ShadowActivity.IntentForResult awaitStarted() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started for a result");
    }

    private List<Intent> broadcasts() {
        return shadowOf(page.activity.getApplication()).getBroadcastIntents();
    }

    @Test
    public void openStartsTheCallScreenAndItsResultClosesTheEvents() throws Exception {
        String open = page.exec(PLUGIN, "open");
        Page.Result opened = page.results(open).get(0);
        assertEquals("open", opened.json().getString("type"));
        assertTrue(opened.keepCallback);
        ShadowActivity.IntentForResult started = awaitStarted();
        assertEquals(EvnomexVideoCallActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(EvnomexVideoCallActivity.class, started.intent).setup().get());

        // Delivering the screen's result is what sends close; after it the callback is no longer
        // kept, so the late event adds no third result.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Page.Result closed = page.results(open).get(1);
        assertEquals("close", closed.json().getString("type"));
        assertFalse(closed.keepCallback);
        page.exec(PLUGIN, "event", new JSONObject().put("type", "late"));
        assertEquals(2, page.results(open).size());
    }

    @Test
    public void eventsAreBroadcastInTheAppAndReachThePage() throws Exception {
        String open = page.exec(PLUGIN, "open");
        JSONObject data = new JSONObject().put("muted", true);
        page.exec(PLUGIN, "event", new JSONObject().put("type", "mute").put("data", data));
        // The newest broadcast carries the app's own package name, so it is addressed only to this
        // app.
        Intent broadcast = broadcasts().get(broadcasts().size() - 1);
        assertEquals(page.activity.getPackageName(), broadcast.getPackage());
        JSONObject event = page.results(open).get(1).json();
        assertEquals("mute", event.getString("type"));
        assertTrue(event.getJSONObject("data").getBoolean("muted"));

        // An event sent without data reaches the page with no data key at all.
        page.exec(PLUGIN, "event", new JSONObject().put("type", "hangup"));
        event = page.results(open).get(2).json();
        assertEquals("hangup", event.getString("type"));
        assertFalse(event.has("data"));

        // exec with no argument sends neither a broadcast nor a result, so both counts stay where
        // they were.
        int sent = broadcasts().size();
        page.exec(PLUGIN, "event");
        assertEquals(sent, broadcasts().size());
        assertEquals(3, page.results(open).size());
    }

    @Test
    public void openingAgainKeepsOneReceiverUntilTheAppIsDestroyed() throws Exception {
        page.exec(PLUGIN, "open");
        shadowOf(page.activity).receiveResult(awaitStarted().intent, Activity.RESULT_OK, null);
        // Opening again after the first screen returned must not add a second receiver: the new
        // callback gets exactly open and mute, and destroying the web view leaves no receiver for
        // BROADCAST_INTENT.
        String again = page.exec(PLUGIN, "open");
        awaitStarted();
        page.exec(PLUGIN, "event", new JSONObject().put("type", "mute"));
        assertEquals(2, page.results(again).size());
        page.cordovaWebView.handleDestroy();
        assertEquals(0, shadowOf(page.activity.getApplication()).getRegisteredReceivers().stream()
                .filter(registered -> registered.intentFilter.hasAction("BROADCAST_INTENT")).count());
    }

    @Test
    public void closeFinishesTheCordovaActivity() throws Exception {
        // close answers status 1 at once, but finishing may follow later, hence the same
        // five-second poll.
        String close = page.exec(PLUGIN, "close");
        assertEquals(1, page.results(close).get(0).status);
        for (int i = 0; i < 500 && !page.activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(page.activity.isFinishing());
    }
}
