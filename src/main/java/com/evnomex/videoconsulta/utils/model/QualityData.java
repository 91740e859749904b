package com.evnomex.videoconsulta.utils.model;

import com.evnomex.videoconsulta.utils.video.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The quality thresholds of one video resolution, best first; audio thresholds have no resolution.
 */
public class QualityData {

    /**
     * Stays null for audio thresholds.
     */
    private Constants.RESOLUTION resolution;
    /**
     * Starts empty, not null, so a set with no qualities can still be iterated.
     */
    private List<Quality> qualities = new ArrayList<>();

    public Constants.RESOLUTION getResolution() {
        return resolution;
    }

    public void setResolution(Constants.RESOLUTION resolution) {
        this.resolution = resolution;
    }

    public List<Quality> getQualities() {
        return qualities;
    }

    public void setQualities(List<Quality> qualities) {
        this.qualities = qualities;
    }
}
