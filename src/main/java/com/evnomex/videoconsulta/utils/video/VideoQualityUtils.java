/*
 * Sorts a frame size into a RESOLUTION bucket by pixel count, and passes banner pause and check
 * calls through to VideoQualityTimer.
 */
package com.evnomex.videoconsulta.utils.video;

public class VideoQualityUtils {
    public static final long PIXELS_VERY_HIGHT_RESOLUTION = 921600L;
    public static final long PIXELS_HIGHT_RESOLUTION = 307200L;
    public static final long PIXELS_MEDIUM = 101376L;
    public static final long PIXELS_LOW = 76800L;

    /**
     * Buckets are lower bounds checked from largest to smallest. For example, 640x480 gives 307200
     * pixels, equal to the high threshold, so the result is high. Anything below the medium
     * threshold, including zero or negative sizes, is low.
     */
    public static Constants.RESOLUTION getResolution(int width, int height) {
        long pixels = width * height;

        if (pixels >= PIXELS_VERY_HIGHT_RESOLUTION) {
            return Constants.RESOLUTION.very_high;
        }

        if (pixels >= PIXELS_HIGHT_RESOLUTION) {
            return Constants.RESOLUTION.high;
        }

        if (pixels >= PIXELS_MEDIUM) {
            return Constants.RESOLUTION.medium;
        }

        return Constants.RESOLUTION.low;
    }

    public static void pauseQualityBannerNotifications() {
        VideoQualityTimer.pauseQualityBannerNotification();
    }

    /**
     * Returns false after a pause and true again two minutes after the latest pause.
     */
    public static boolean canShowQualityBanner(){
        return  VideoQualityTimer.canShowQualityView();
    }

}
