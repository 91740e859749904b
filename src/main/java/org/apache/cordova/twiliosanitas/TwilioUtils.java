/*
 * Static helpers used alongside Twilio video. They map network quality to a number, look up
 * resources by name in the app package, and decide whether a quality value warrants a banner.
 */
package org.apache.cordova.twiliosanitas;

import android.content.Context;

import com.evnomex.videoconsulta.utils.video.Constants;
import com.twilio.video.NetworkQualityLevel;

public class TwilioUtils {

    public static final int MAX_INVITED_USERS = 1;

    /**
     * Maps the Twilio levels one through five to 1 to 5. Zero, unknown and any other constant give
     * 0. A null argument throws NullPointerException, because a switch on an enum dereferences it.
     */
    public static int getQualityTwilioTransformation(NetworkQualityLevel quality) {
        switch (quality) {
            case NETWORK_QUALITY_LEVEL_ONE:
                return 1;
            case NETWORK_QUALITY_LEVEL_TWO:
                return 2;
            case NETWORK_QUALITY_LEVEL_THREE:
                return 3;
            case NETWORK_QUALITY_LEVEL_FOUR:
                return 4;
            case NETWORK_QUALITY_LEVEL_FIVE:
                return 5;
            case NETWORK_QUALITY_LEVEL_ZERO:
            case NETWORK_QUALITY_LEVEL_UNKNOWN:
            default:
                return 0;
        }
    }

    /**
     * Returns -1 for a null context. Otherwise Android's getIdentifier returns 0 when no id with
     * that name exists, so callers see two different "not found" values.
     */
    public static int getResourceId(Context context, String resource) {
        if (context == null) {
            return -1;
        }

        return context.getResources().getIdentifier(resource, "id", context.getPackageName());
    }

    public static int getResourceLayout(Context context, String resource) {
        if (context == null) {
            return -1;
        }

        return context.getResources().getIdentifier(resource, "layout", context.getPackageName());
    }

    public static boolean mustShowQualityBanner(Constants.QUALITY quality) {
        // Only POOR and BAD trigger the banner; every other quality, including null, returns
        // false.
        return quality == Constants.QUALITY.POOR || quality == Constants.QUALITY.BAD;
    }
}
