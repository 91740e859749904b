/*
 * Mutes the quality banner for two minutes after a pause call. pauseQualityBannerNotification
 * clears the flag and schedules a Timer to set it back, and canShowQualityView reads the flag. A
 * new pause cancels the running timer and starts a fresh one, so the two minutes count from the
 * latest call.
 */
package com.evnomex.videoconsulta.utils.video;

import java.util.Timer;
import java.util.TimerTask;

public class VideoQualityTimer {

    /**
     * volatile so that canShowQualityView, which takes no lock, sees writes made under the class
     * lock, including those on the timer thread.
     */
    private static volatile boolean canShowQualityView = true;
    private static Timer pausingTimer;
    /**
     * 2 * 60 * 1000 ms = 120000 ms, which is two minutes.
     */
    private static final int PAUSING_TIMEOUT = 2 * 60 * 1000;

    public static synchronized void pauseQualityBannerNotification() {
        canShowQualityView = false;

        if (pausingTimer != null) {
            pausingTimer.cancel();
        }

        final Timer timer = pausingTimer = new Timer();
        pausingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the caller's; a timer that a later pause
                // replaced ends nothing.
                synchronized (VideoQualityTimer.class) {
                    if (pausingTimer == timer) {
                        canShowQualityView = true;
                        pausingTimer = null;
                    }
                }
            }
        }, PAUSING_TIMEOUT);
    }

    public static boolean canShowQualityView() {
        return canShowQualityView;
    }
}
