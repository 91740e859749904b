/*
 * Checks how stats readings become quality levels, banners over the main subscriber view and
 * events to the page. Publisher stats are fed as cumulative byte counts five seconds apart; a poor
 * level shows one banner, a better one replaces it, a good one removes it, and closing a banner
 * pauses further banners while levels keep being reported. Subscriber stats are rated and shown
 * the same way, also when there is no local publisher.
 */
package com.galtavik.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.evnomex.videoconsulta.utils.R;
import com.evnomex.videoconsulta.utils.video.VideoQualityTimer;
import com.opentok.android.PublisherKit;
import com.opentok.android.SubscriberKit;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;

import mx.com.evtelix.vitamobile.Page;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkQualityTest {

    private final Call call = new Call();
    private String streamId;
    private long sentAt;
    private long videoBytes;
    private long audioBytes;

    /** Ends the two-minute pause that closing a banner starts, which outlives the test. */
    @After
    public void endBannerPause() throws Exception {
        // pausingTimer and canShowQualityView are static, so a pause would carry into later tests;
        // the timer is cancelled if one was started and banners are allowed again.
        Field timer = VideoQualityTimer.class.getDeclaredField("pausingTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((Timer) timer.get(null)).cancel();
        }
        Field canShow = VideoQualityTimer.class.getDeclaredField("canShowQualityView");
        canShow.setAccessible(true);
        canShow.set(null, true);
    }

    private ViewGroup mainSubscriberView() {
        // Puts the call in a session with a professional remote and keeps that stream's id; its
        // subscriber's container is where banners appear.
        streamId = call.inCallWith("userType=professional").publisher.getStream().getStreamId();
        return call.subscriber(streamId).getViewContainer();
    }

    /** Sends cumulative publisher stats as the SDK does: kbps held since the last reading. */
    private void publisherStats(long seconds, long videoKbps, long audioKbps) {
        // Bytes grow by the rate held since the last reading: from 1 s to 6 s at 1200 kbps that is
        // 1200 * 1000 * 5 / 8 = 750000 bytes, which is 1200 kbps again over those five seconds.
        videoBytes += videoKbps * 1000 * (seconds - sentAt) / 8;
        audioBytes += audioKbps * 1000 * (seconds - sentAt) / 8;
        sentAt = seconds;
        PublisherKit.PublisherAudioStats audio = new PublisherKit.PublisherAudioStats();
        audio.timeStamp = seconds * 1000;
        audio.audioBytesSent = audioBytes;
        // The audio reading is delivered first, then the video one, both with the same timestamp
        // in milliseconds.
        call.publisher().onAudioStats(null, new PublisherKit.PublisherAudioStats[] {audio});
        PublisherKit.PublisherVideoStats video = new PublisherKit.PublisherVideoStats();
        video.timeStamp = seconds * 1000;
        video.videoBytesSent = videoBytes;
        call.publisher().onVideoStats(null, new PublisherKit.PublisherVideoStats[] {video});
        Page.idle();
    }

    /**
     * Counts direct children with the banner id, so a duplicate banner shows as 2 instead of being
     * hidden behind findViewById's first match.
     */
    private static int banners(ViewGroup container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            count += container.getChildAt(i).getId() == R.id.quality_video_banner ? 1 : 0;
        }
        return count;
    }

    private float lastLevel(String event) throws Exception {
        return (float) call.page.event(call.sessionEvents, event).getDouble("normalizedLevel");
    }

    @Test
    public void publisherQualityShowsReplacesHidesAndPausesTheBanner() throws Exception {
        ViewGroup container = mainSubscriberView();
        // Two good readings, 1200 kbps video and 40 audio, show no banner.
        publisherStats(1, 1200, 40);
        publisherStats(6, 1200, 40);
        assertEquals(0, banners(container));
        publisherStats(11, 100, 15);
        assertEquals(1, banners(container));
        assertEquals(1f, lastLevel("localNetworkQualityLevel"), 0);
        // 250 kbps over two windows gives level 2 with still one banner, the earlier one replaced
        // rather than stacked.
        publisherStats(16, 250, 15);
        publisherStats(21, 250, 15);
        assertEquals(1, banners(container));
        assertEquals(2f, lastLevel("localNetworkQualityLevel"), 0);
        // Back at 1200 kbps the banner goes, level 5 is reported, and exactly one event is added.
        int reports = call.page.eventTypes(call.sessionEvents).size();
        publisherStats(26, 1200, 40);
        assertEquals(0, banners(container));
        assertEquals(5f, lastLevel("localNetworkQualityLevel"), 0);
        assertEquals(reports + 1, call.page.eventTypes(call.sessionEvents).size());

        publisherStats(31, 100, 15);
        View banner = container.findViewById(R.id.quality_video_banner);
        // Closing the banner starts the pause: a later poor reading at 100 kbps still reports
        // level 1 but shows no banner.
        banner.findViewById(R.id.btn_close).performClick();
        assertNull(container.findViewById(R.id.quality_video_banner));
        publisherStats(36, 1200, 40);
        publisherStats(41, 100, 15);
        assertEquals(0, banners(container));
        assertEquals(1f, lastLevel("localNetworkQualityLevel"), 0);
    }

    /** Sends the subscriber's cumulative stats for 250 kbps of video and 15 of audio. */
    private static void subscriberStats(OpentokSubscriber subscriber) {
        // Readings at 1, 6 and 11 s with bytes growing linearly, e.g. 250 * 1000 * 6 / 8 = 187500
        // video bytes at 6 s; these are the same 250 and 15 kbps that rated level 2 for the
        // publisher.
        for (long seconds : new long[] {1, 6, 11}) {
            SubscriberKit.SubscriberAudioStats audio = new SubscriberKit.SubscriberAudioStats();
            audio.timeStamp = seconds * 1000;
            audio.audioBytesReceived = 15 * 1000 * seconds / 8;
            audio.audioPacketsReceived = seconds * 50;
            subscriber.onAudioStats(null, audio);
            SubscriberKit.SubscriberVideoStats video = new SubscriberKit.SubscriberVideoStats();
            video.timeStamp = seconds * 1000;
            video.videoBytesReceived = 250 * 1000 * seconds / 8;
            video.videoPacketsReceived = seconds * 100;
            subscriber.onVideoStats(null, video);
        }
        Page.idle();
    }

    @Test
    public void subscriberStatsAreEvaluatedShownAndReported() throws Exception {
        ViewGroup container = mainSubscriberView();
        subscriberStats(call.subscriber(streamId));
        assertEquals(2f, lastLevel("networkStats"), 0);
        assertNotNull(container.findViewById(R.id.quality_video_banner));
    }

    @Test
    public void aSubscriberWithoutAPublisherGetsFramesAndReportsItsQuality() throws Exception {
        call.connect("{\"guest\":false}");
        streamId = new Remote(call.page.activity, call.sessionId).publish("userType=professional").getStreamId();
        call.subscribe(streamId);
        // Waiting 100 ms lets frames arrive, so videoDataReceived shows the subscriber renders
        // without a local publisher.
        Page.idleFor(Duration.ofMillis(100));
        assertTrue(call.page.eventTypes(call.subscriberEvents).contains("videoDataReceived"));
        subscriberStats(call.subscriber(streamId));
        assertEquals(2f, lastLevel("networkStats"), 0);
    }
}
