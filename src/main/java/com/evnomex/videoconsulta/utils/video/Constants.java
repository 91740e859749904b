/*
 * Shared constants for the quality and invitation code: the QUALITY scale, the invitation
 * statuses, the resolution buckets, and QualityByValue, which turns a score into a QUALITY by
 * ordinal.
 */
package com.evnomex.videoconsulta.utils.video;

public class Constants {

    public static final int MAX_QUALITY_VALUE = 5;
    public static final String QUALITY_BANNER_RESOURCE_ID = "quality_video_banner";

    /**
     * Declaration order matters: ordinals 1 to 5 are the scores POOR to EXCELLENT, and UNKNOWN is
     * 0.
     */
    public enum QUALITY {
        UNKNOWN,
        POOR,
        BAD,
        AVERAGE,
        ACCEPTABLE,
        EXCELLENT
    }

    /**
     * A value of 3 matches AVERAGE's ordinal and returns AVERAGE; out-of-range values such as 0, 6
     * or -1 fall through to UNKNOWN.
     */
    public static QUALITY QualityByValue(int quality) {
        if (quality == QUALITY.POOR.ordinal()) {
            return QUALITY.POOR;
        }

        if (quality == QUALITY.BAD.ordinal()) {
            return QUALITY.BAD;
        }

        if (quality == QUALITY.AVERAGE.ordinal()) {
            return QUALITY.AVERAGE;

        }

        if (quality == QUALITY.ACCEPTABLE.ordinal()) {
            return QUALITY.ACCEPTABLE;

        }

        if (quality == QUALITY.EXCELLENT.ordinal()) {
            return QUALITY.EXCELLENT;

        }
        return QUALITY.UNKNOWN;
    }

    public enum INVITATION_STATUS {
        ADD_INVITATION,
        WAITING,
        STREAMING,
        LEFT
    }

    /**
     * These lower-case names are matched by valueOf against the resolution strings in the
     * thresholds JSON, so renaming a constant breaks parsing of that entry.
     */
    public enum RESOLUTION {
        very_high,
        high,
        medium,
        low
    }
}
