// Stand-in for the OpenTok SDK (see README): receives one stream of the session and hands its
// frames to a renderer.
package com.opentok.android;

import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    public interface AudioStatsListener {
        void onAudioStats(SubscriberKit subscriber, SubscriberAudioStats stats);
    }

    /** Cumulative counters since subscribing; timeStamp in milliseconds. */
    public static class SubscriberVideoStats {
        public long videoPacketsLost;
        public long videoPacketsReceived;
        public long videoBytesReceived;
        public double timeStamp;
    }

    public static class SubscriberAudioStats {
        public long audioPacketsLost;
        public long audioPacketsReceived;
        public long audioBytesReceived;
        public double timeStamp;
    }

    private final Stream stream;
    private final BaseVideoRenderer renderer;
    SubscriberListener subscriberListener;
    private VideoListener videoListener;
    // Stats and audio levels come from the real network: the stand-in only keeps these listeners.
    private AudioLevelListener audioLevelListener;
    private VideoStatsListener videoStatsListener;
    private AudioStatsListener audioStatsListener;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    private boolean videoDataReceived;
    Session session;

    SubscriberKit(Stream stream, BaseVideoRenderer renderer) {
        this.stream = stream;
        this.renderer = renderer;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        videoStatsListener = listener;
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
        audioStatsListener = listener;
    }

    /** The stand-in renderer draws every style alike. */
    public void setStyle(String key, String value) {
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return renderer.getView();
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    /**
     * This only stores the flag, because the stub carries no audio. In the SDK, false stops the
     * stream's audio from reaching this subscriber.
     */
    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    /**
     * Turning video off here only stops frames in frameArrived. The SDK also calls onVideoDisabled
     * with the reason subscribeToVideo, and onVideoEnabled when video is turned back on.
     */
    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    /** Stops the frames; unlike unsubscribe, no listener hears of it. */
    public void destroy() {
        if (session != null) {
            session.subscribers.remove(this);
        }
    }

    void frameArrived(BaseVideoRenderer.Frame frame) {
        if (!subscribeToVideo) {
            return;
        }
        renderer.onFrame(frame);
        if (!videoDataReceived) {
            videoDataReceived = true;
            if (videoListener != null) {
                videoListener.onVideoDataReceived(this);
            }
        }
    }
}
