/*
 * Checks the quality rules against fixed numbers: the score VideoQualityTransform gives a value
 * and loss ratio for a resolution, its audio score and normalized score; how VideoQualityUtils
 * picks a resolution from a frame size; and how OpentokNetworkStats turns cumulative video stats
 * into five-second measurement windows.
 */
package com.evnomex.videoconsulta.utils.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evnomex.videoconsulta.utils.video.Constants.QUALITY;
import com.evnomex.videoconsulta.utils.video.Constants.RESOLUTION;
import com.galtavik.cordova.network.OpentokNetworkStats;
import com.opentok.android.SubscriberKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QualityRulesTest {

    @Test
    public void scoresFollowTheShippedThresholds() {
        Context context = RuntimeEnvironment.getApplication();
        // At high, 1000 with no loss ratio is EXCELLENT while 999 is ACCEPTABLE, so 1000 is the
        // lowest excellent value; a 0.02 loss ratio pulls that same 1000 down to ACCEPTABLE.
        assertEquals(QUALITY.EXCELLENT, VideoQualityTransform.getScore(context, RESOLUTION.high, 1000, null));
        assertEquals(QUALITY.ACCEPTABLE, VideoQualityTransform.getScore(context, RESOLUTION.high, 999, 0.0));
        assertEquals(QUALITY.ACCEPTABLE, VideoQualityTransform.getScore(context, RESOLUTION.high, 1000, 0.02));
        assertEquals(QUALITY.POOR, VideoQualityTransform.getScore(context, RESOLUTION.very_high, 399, 0.5));
        assertEquals(QUALITY.UNKNOWN, VideoQualityTransform.getScore(context, RESOLUTION.low, 500, 1.0));
        // Audio has its own edge: 30 is ACCEPTABLE and 31 EXCELLENT, and 0 gives UNKNOWN.
        assertEquals(QUALITY.ACCEPTABLE, VideoQualityTransform.getAudioScore(context, 30, null));
        assertEquals(QUALITY.EXCELLENT, VideoQualityTransform.getAudioScore(context, 31, 0.0));
        assertEquals(QUALITY.UNKNOWN, VideoQualityTransform.getAudioScore(context, 0, null));
        assertEquals(QUALITY.EXCELLENT, VideoQualityTransform.getNormalizedScore(7));
        assertEquals(QUALITY.UNKNOWN, VideoQualityTransform.getNormalizedScore(0));
    }

    @Test
    public void resolutionGoesByPixelCount() {
        // Pixel counts: 1280x720 is 921600, 640x480 is 307200 and 352x288 is 101376; one column
        // fewer, 351x288 or 101088, falls below the medium boundary.
        assertEquals(RESOLUTION.very_high, VideoQualityUtils.getResolution(1280, 720));
        assertEquals(RESOLUTION.high, VideoQualityUtils.getResolution(640, 480));
        assertEquals(RESOLUTION.medium, VideoQualityUtils.getResolution(352, 288));
        assertEquals(RESOLUTION.low, VideoQualityUtils.getResolution(351, 288));
    }

    @Test
    public void networkStatsMeasureWindowsOfFiveSeconds() {
        OpentokNetworkStats stats = new OpentokNetworkStats(OpentokNetworkStats.StreamType.VIDEO);
        int[] windows = {0};
        stats.setNetworkStatsHandler(() -> windows[0]++);
        // The first update at 1000 ms opens a window; 5999 ms is only 4999 ms later, so no window
        // closes and the handler is not called.
        stats.updateNetworkStats(video(1000, 0, 0, 0));
        stats.updateNetworkStats(video(5999, 1000, 50, 5));
        assertEquals(0, windows[0]);
        // At 6000 ms exactly 5000 ms have passed: 62500 bytes are 500000 bits over 5 s, a
        // bandwidth of 100000, and this first window reports a loss ratio of 0.
        stats.updateNetworkStats(video(6000, 62500, 100, 10));
        assertEquals(1, windows[0]);
        assertEquals(100000, stats.getBandwith());
        assertEquals(0.0, stats.getPLRatio(), 0);
        // Second window: 62500 more bytes again give 100000, a bitrate of 100 in thousands; 95
        // more received and 5 more lost give 5 / (95 + 5) = 0.05.
        stats.updateNetworkStats(video(11000, 125000, 195, 15));
        assertEquals(0.05, stats.getPLRatio(), 1e-9);
        assertEquals(100.0, stats.getBitrate(), 1e-9);
    }

    /**
     * Builds one video reading with its timestamp in milliseconds and counters that add up over
     * the call rather than per window.
     */
    private static SubscriberKit.SubscriberVideoStats video(double ms, long bytes, long received, long lost) {
        SubscriberKit.SubscriberVideoStats stats = new SubscriberKit.SubscriberVideoStats();
        stats.timeStamp = ms;
        stats.videoBytesReceived = bytes;
        stats.videoPacketsReceived = received;
        stats.videoPacketsLost = lost;
        return stats;
    }
}
