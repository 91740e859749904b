/*
 * Turns measurements into a QUALITY. getNormalizedScore maps a numeric score directly. getScore
 * and getAudioScore return the score of the first cached threshold row that the measured kbps and
 * loss satisfy. Rows are scanned in file order, so an earlier row wins over a later one that also
 * matches.
 */
package com.evnomex.videoconsulta.utils.video;

import android.content.Context;

import com.evnomex.videoconsulta.utils.model.Quality;
import com.evnomex.videoconsulta.utils.model.QualityData;

public class VideoQualityTransform {
    public static Constants.QUALITY getNormalizedScore(int score) {
        // Scores above 5 are capped, so 9 becomes 5 and gives EXCELLENT; 0 and negative scores hit
        // default and give UNKNOWN.
        score = Math.min(Constants.MAX_QUALITY_VALUE, score);

        switch (score) {
            case 1:
                return Constants.QUALITY.POOR;
            case 2:
                return Constants.QUALITY.BAD;
            case 3:
                return Constants.QUALITY.AVERAGE;
            case 4:
                return Constants.QUALITY.ACCEPTABLE;
            case Constants.MAX_QUALITY_VALUE:
                return Constants.QUALITY.EXCELLENT;
            default:
                return Constants.QUALITY.UNKNOWN;
        }
    }

    public static Constants.QUALITY getScore(Context context, Constants.RESOLUTION resolution, int kbps, Double loss) {
        // Only the rows for the requested resolution are searched; if no row matches, the result
        // is UNKNOWN.
        for (QualityData qualities : NetworkQualitySerialization.getNetworkQualityValues(context).getVideo()) {
            if (qualities.getResolution() == resolution) {
                for (Quality quality : qualities.getQualities()) {
                    // For video, kbps may equal the row's minimum, but loss must be strictly below
                    // the row's bound; a null loss skips the loss test. Example: for a row with
                    // kbps 500 and loss 0.05, a measurement of 500 kbps with loss 0.02 matches.
                    if (kbps >= quality.getKbps() && (loss == null || loss < quality.getLoss())) {
                        return Constants.QualityByValue(quality.getQuality());
                    }
                }
            }
        }
        return Constants.QUALITY.UNKNOWN;
    }

    public static Constants.QUALITY getAudioScore(Context context, int kbps, Double loss) {
        for (QualityData qualities : NetworkQualitySerialization.getNetworkQualityValues(context).getAudio()) {
            for (Quality quality : qualities.getQualities()) {
                // Unlike video, audio needs kbps strictly above the row's value, so 500 kbps does
                // not match a row of 500.
                if (kbps > quality.getKbps() && (loss == null || loss < quality.getLoss())) {
                    return Constants.QualityByValue(quality.getQuality());
                }
            }
        }
        return Constants.QUALITY.UNKNOWN;
    }
}
