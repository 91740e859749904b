/*
 * One threshold row: a score, plus the kbps and loss bounds that a measured stream is checked
 * against to earn that score.
 */
package com.evnomex.videoconsulta.utils.model;

public class Quality {
    private int quality;
    private int kbps;
    /**
     * Stays null until setLoss is called.
     */
    private Double loss;


    public int getKbps() {
        return kbps;
    }

    public void setKbps(int kbps) {
        this.kbps = kbps;
    }

    public Double getLoss() {
        return loss;
    }

    public void setLoss(Double loss) {
        this.loss = loss;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int score) {
        this.quality = score;
    }
}
