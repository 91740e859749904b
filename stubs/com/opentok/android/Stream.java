// Stand-in for the OpenTok SDK (see README): a stream that a connection publishes into a session.
package com.opentok.android;

public class Stream {

    /**
     * The SDK's enum also has StreamVideoTypeCamera; this stub has only the screen type.
     */
    public enum StreamVideoType {
        StreamVideoTypeScreen
    }

    private final String streamId;
    private final String name;
    private final Connection connection;
    private final long creationTime;
    /**
     * These dimensions stay as set at creation, so onStreamVideoDimensionsChanged is never raised
     * here. The SDK reports new dimensions when the published video changes size.
     */
    private final int videoWidth;
    private final int videoHeight;
    boolean hasAudio;
    boolean hasVideo;

    Stream(String streamId, String name, Connection connection, long creationTime,
           boolean hasAudio, boolean hasVideo, int videoWidth, int videoHeight) {
        this.streamId = streamId;
        this.name = name;
        this.connection = connection;
        this.creationTime = creationTime;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public String getStreamId() {
        return streamId;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getName() {
        return name;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
