/*
 * Holds the parsed quality thresholds as two lists of QualityData, one for video and one for
 * audio. Both lists start empty, and the setters store the given list itself rather than a copy.
 */
package com.evnomex.videoconsulta.utils.model;

import java.util.ArrayList;
import java.util.List;

public class NetworkQualityValues {

    private List<QualityData> video;
    private List<QualityData> audio;

    public NetworkQualityValues(){
        video = new ArrayList<>();
        audio = new ArrayList<>();
    }

    public List<QualityData> getVideo() {
        return video;
    }

    public void setVideo(List<QualityData> video) {
        this.video = video;
    }

    public List<QualityData> getAudio() {
        return audio;
    }

    public void setAudio(List<QualityData> audio) {
        this.audio = audio;
    }
}
