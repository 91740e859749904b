package com.evnomex.videoconsulta.utils.video;

import java.util.Timer;
import java.util.TimerTask;

public class VideoQualityTimer {

    private static boolean canShowQualityView = true;
    private static Timer pausingTimer;
    /**
     * 2 × 60 × 1000 = 120000 ms, two minutes.
     */
    private static final int PAUSING_TIMEOUT = 2 * 60 * 1000;

    /**
     * Calling again while paused cancels the pending timer and restarts the full two-minute
     * window.
     */
    public static void pauseQualityBannerNotification() {
        canShowQualityView = false;

        if (pausingTimer != null) {
            pausingTimer.cancel();
        }

        pausingTimer = new Timer();
        pausingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the caller's.
                canShowQualityView = true;
                pausingTimer = null;
            }
        }, PAUSING_TIMEOUT);
    }

    public static boolean canShowQualityView() {
        return canShowQualityView;
    }
}
