// Stand-in for the OpenTok SDK (see README): what a publisher shares with its camera subclass; the
// session publishes it as a stream.
package com.opentok.android;

import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(PublisherKit publisher, float audioLevel);
    }

    public interface VideoStatsListener {
        void onVideoStats(PublisherKit publisher, PublisherVideoStats[] stats);
    }

    public interface AudioStatsListener {
        void onAudioStats(PublisherKit publisher, PublisherAudioStats[] stats);
    }

    /** Cumulative counters since publishing started; timeStamp in milliseconds. */
    public static class PublisherVideoStats {
        public long videoPacketsLost;
        public long videoPacketsSent;
        public long videoBytesSent;
        public double timeStamp;
    }

    public static class PublisherAudioStats {
        public long audioPacketsLost;
        public long audioPacketsSent;
        public long audioBytesSent;
        public double timeStamp;
    }

    final String name;
    final BaseVideoRenderer renderer;
    final int width;
    final int height;
    PublisherListener publisherListener;
    // Stats and audio levels come from the real network and microphone: the stand-in only keeps
    // these listeners.
    AudioLevelListener audioLevelListener;
    VideoStatsListener videoStatsListener;
    AudioStatsListener audioStatsListener;
    boolean publishAudio = true;
    boolean publishVideo = true;
    Session session;
    Stream stream;

    /**
     * Width and height here are fixed when the publisher is built and copied into each new stream;
     * no call in this stub changes them later.
     */
    PublisherKit(String name, BaseVideoRenderer renderer, int width, int height) {
        this.name = name;
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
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

    /** Falling back to audio is the network's doing; the stand-in has no network. */
    public void setAudioFallbackEnabled(boolean enabled) {
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
        if (stream != null && stream.hasAudio != publishAudio) {
            stream.hasAudio = publishAudio;
            session.streamChanged(stream, true, publishAudio);
        }
    }

    /**
     * Subscribers here hear of this only through onStreamHasVideoChanged. The SDK also calls each
     * subscriber's onVideoDisabled with the reason publishVideo, and onVideoEnabled when video is
     * turned back on.
     */
    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        if (stream != null && stream.hasVideo != publishVideo) {
            stream.hasVideo = publishVideo;
            session.streamChanged(stream, false, publishVideo);
        }
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public View getView() {
        return renderer.getView();
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public Stream getStream() {
        return stream;
    }

    /**
     * This stub only unpublishes. The SDK's destroy also releases the publisher's capture and
     * rendering resources.
     */
    public void destroy() {
        if (session != null) {
            session.unpublish(this);
        }
    }
}
