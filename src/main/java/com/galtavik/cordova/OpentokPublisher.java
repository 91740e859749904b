/*
 * Wraps an OpenTok Publisher for a Cordova plugin. The constructor turns a positional JSON options
 * array into capture settings, builds the publisher with a custom renderer and registers itself
 * for each publisher callback; show hands the publisher's view to the inherited showView. Errors,
 * stream creation and destruction, and audio levels are forwarded to the supplied listener. Video
 * and audio stats feed two OpentokNetworkStats objects, and the video one's handler scores
 * bandwidth and reports quality changes to the listener. After destroy or onStreamDestroyed the
 * publisher field is null, so the camera, publish and snapshot methods need a live publisher.
 */
package com.galtavik.cordova;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.FrameLayout;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Stream;
import com.evnomex.videoconsulta.utils.video.Constants;
import com.evnomex.videoconsulta.utils.video.VideoQualityTransform;
import com.evnomex.videoconsulta.utils.video.VideoQualityUtils;
import com.galtavik.cordova.network.OpentokNetworkStats;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class OpentokPublisher extends ContainerFrame implements PublisherKit.PublisherListener, Publisher.CameraListener,
        PublisherKit.AudioLevelListener, PublisherKit.VideoStatsListener, PublisherKit.AudioStatsListener {
    public static final String TAG = "RunnablePublisher";

    /**
     * Receives the first entry of each video stats callback; its handler is what triggers quality
     * evaluation.
     */
    private final OpentokNetworkStats videoStats;
    /**
     * Has no handler, so audio bandwidth is only read when a video stats update triggers
     * evaluation.
     */
    private final OpentokNetworkStats audioStats;
    private final PublisherListener listener;

    /**
     * Starts as UNKNOWN, so the first real quality always differs from it and counts as a change.
     */
    private Constants.QUALITY lastNetworkQuality = Constants.QUALITY.UNKNOWN;
    private Publisher publisher;
    private boolean isFirstNetworkQualityChange = true;

    public OpentokPublisher(CordovaInterface cordova, CordovaWebView webView, JSONArray options,
                            PublisherListener listener) {

        super(cordova, webView, options, new FrameLayout(cordova.getContext()));
        this.videoStats = new OpentokNetworkStats(OpentokNetworkStats.StreamType.VIDEO);
        this.audioStats = new OpentokNetworkStats(OpentokNetworkStats.StreamType.AUDIO);
        this.listener = listener;
        // Clears every key in the "permissions" preferences file before setting the accepted flag;
        // commit writes synchronously.
        SharedPreferences.Editor editor =
                cordova.getActivity().getApplicationContext()
                        .getSharedPreferences("permissions", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.putBoolean("opentok.publisher.accepted", true);
        editor.commit();

        // Defaults that stay in effect for any value not read from the options array.
        boolean publishVideo = true;
        boolean publishAudio = true;
        boolean useFallback = true;
        boolean enableVideo = true;
        boolean enableAudio = true;
        String cameraPosition = "front";
        String resolution = "MEDIUM";
        String frameRate = "FPS_15";
        int audioBitrate = 40000;

        // sanitize publisher properties
        try {
            // The result is discarded; a missing index 0 throws here, so none of the reads below
            // run and all defaults remain.
            options.getString(0);
            audioBitrate = options.getInt(12);
            // Index 15 carries the bare rate, so "30" becomes FPS_30; valueOf in the builder call,
            // outside this try, must find a matching CameraCaptureFrameRate constant or the
            // constructor throws.
            frameRate = "FPS_" + options.getString(15);
            // Flags arrive as strings, and anything other than exactly "true" counts as false.
            enableVideo = options.getString(14).equals("true");
            enableAudio = options.getString(13).equals("true");
            useFallback = options.getString(11).equals("true");
            publishVideo = options.getString(7).equals("true");
            publishAudio = options.getString(6).equals("true");

            if (options.getString(8).equals("back")) {
                cameraPosition = "back";
            }

            // Index 16 is a resolution string: 1280x720 gives HIGH, 320x240 or 352x288 give LOW,
            // and any other value keeps MEDIUM.
            if (Utils.compareStrings(options.getString(16), "1280x720")) {
                resolution = "HIGH";
            }

            if (Utils.compareStrings(options.getString(16), "320x240") ||
                    Utils.compareStrings(options.getString(16), "352x288")) {
                resolution = "LOW";
            }
            Log.i(TAG, "publisher properties sanitized");
        } catch (Exception exception) {
            Log.i(TAG, "Unable to set publisher properties");
        }

        publisher = new Publisher.Builder(cordova.getActivity().getApplicationContext())
                .videoTrack(enableVideo)
                .audioTrack(enableAudio)
                .name(OpentokUtils.generateStreamName())
                .audioBitrate(audioBitrate)
                .frameRate(Publisher.CameraCaptureFrameRate.valueOf(frameRate))
                .resolution(Publisher.CameraCaptureResolution.valueOf(resolution))
                .renderer(new OpentokCustomVideoRenderer(cordova.getActivity().getApplicationContext())).build();

        publisher.setCameraListener(this);
        publisher.setPublisherListener(this);
        publisher.setAudioLevelListener(this);
        publisher.setVideoStatsListener(this);
        publisher.setAudioStatsListener(this);
        publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        publisher.setAudioFallbackEnabled(useFallback);
        publisher.setPublishVideo(publishVideo);
        publisher.setPublishAudio(publishAudio);
        // Only video stats drive quality evaluation; audio stats just update their bandwidth.
        videoStats.setNetworkStatsHandler(this::manageNetworkQuality);

        // Runs after all settings are applied, using a single cycleCamera to leave the builder's
        // default camera.
        if (cameraPosition.equals("back")) {
            publisher.cycleCamera();
        }
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void show() {
        showView(publisher.getView());
    }

    public void destroy() {
        removeView();

        // Repeated calls, or calls after an unpublish, only remove the view.
        if (publisher == null) {
            return;
        }

        publisher.destroy();
        publisher = null;
    }

    public void cycleCamera() {
        publisher.cycleCamera();
    }

    public void setPublishAudio(boolean publishAudio) {
        publisher.setPublishAudio(publishAudio);
    }

    public void setPublishVideo(boolean publishVideo) {
        publisher.setPublishVideo(publishVideo);
    }

    /**
     * The snapshot is taken on Cordova's thread pool; the cast relies on the renderer set in the
     * constructor.
     */
    public void getImgData(final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                OpentokCustomVideoRenderer renderer = (OpentokCustomVideoRenderer) publisher.getRenderer();
                renderer.getSnapshot(callbackContext);
            }
        });
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        listener.onError(publisherKit, opentokError);
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(TAG, "publisher stream received" + stream.getStreamId() + " connection: "
                + stream.getConnection().getConnectionId());
        // Measures the view with unspecified size specs before the listener is told about the new
        // stream.
        publisher.getView().measure(0, 0);
        listener.onStreamCreated(publisherKit, stream);
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        if (publisher != null) { //publisher can be null
            publisher.destroy();
            publisher = null;
        }
        listener.onStreamDestroyed(publisherKit, stream);
    }

    @Override
    public void onAudioLevelUpdated(PublisherKit publisherKit, float audioLevel) {
        listener.onAudioLevelUpdated(publisherKit, audioLevel);
    }

    @Override
    public void onVideoStats(PublisherKit publisherKit, PublisherKit.PublisherVideoStats[] publisherVideoStats) {
        // Empty or null batches are ignored, and only the first entry is used.
        if ((publisherVideoStats == null) || (publisherVideoStats.length == 0)) {
            return;
        }

        videoStats.updateNetworkStats(publisherVideoStats[0]);
    }

    // Audio stats listener
    @Override
    public void onAudioStats(PublisherKit publisherKit, PublisherKit.PublisherAudioStats[] publisherAudioStats) {
        if ((publisherAudioStats == null) || (publisherAudioStats.length == 0)) {
            return;
        }

        audioStats.updateNetworkStats(publisherAudioStats[0]);
    }

    /**
     * A change is reported only when the evaluated quality is known and differs from the last one,
     * and never the first time: qualities A, A, B give A recorded silently, A ignored, then B
     * reported.
     */
    private void manageNetworkQuality() {
        // Stats can still arrive after destroy has nulled the publisher.
        if (publisher == null) {
            return;
        }

        Constants.QUALITY quality = evaluateNetworkQuality();
        if (quality == Constants.QUALITY.UNKNOWN) {
            return;
        }

        if (quality == lastNetworkQuality) {
            return;
        }

        lastNetworkQuality = quality;

        // The first quality change is only recorded, not reported
        if (isFirstNetworkQualityChange) {
            isFirstNetworkQualityChange = false;
            return;
        }

        Log.i(TAG, "normalizedQuality:" + quality);

        listener.onNetworkQuality(quality);
    }

    private Constants.QUALITY evaluateNetworkQuality() {
        // Both bandwidths are divided by 1000 and later cast to int before scoring.
        long audioBps = audioStats.getBandwith() / 1000;

        long videoBps = videoStats.getBandwith() / 1000;


        Constants.QUALITY videoScore;
        Constants.QUALITY audioScore;
        int score;
        // No stream exists before publishing starts, so the video score is UNKNOWN then.
        Stream stream = publisher.getStream();
        if (stream == null) {
            videoScore = Constants.QUALITY.UNKNOWN;
        } else {
            Constants.RESOLUTION resolution =
                    VideoQualityUtils.getResolution(stream.getVideoWidth(), stream.getVideoHeight());
            videoScore = VideoQualityTransform
                    .getScore(cordova.getActivity(), resolution, (int) videoBps, null);
        }

        audioScore = VideoQualityTransform
                .getAudioScore(cordova.getActivity(), (int) audioBps, null);

        Log.i(TAG, "bitrate videoScore score " + videoScore + " " + publisher.getPublishVideo());
        Log.i(TAG, "bitrate audioScore score " + audioScore + " " + publisher.getPublishAudio());

        // Integer division of ordinals, so ordinals 3 and 2 average to 2; with both tracks off the
        // score falls to ordinal 0.
        if (publisher.getPublishAudio() && publisher.getPublishVideo()) {
            score = (audioScore.ordinal() + videoScore.ordinal()) / 2;
        } else {
            if (publisher.getPublishVideo()) {
                score = videoScore.ordinal();
            } else if (publisher.getPublishAudio()) {
                score = audioScore.ordinal();
            } else {
                score = 0;
            }
        }

        Log.i(TAG, "bitrate average score " + score);

        // The ordinal-based score is mapped back to a QUALITY by getNormalizedScore.
        return VideoQualityTransform.getNormalizedScore(score);
    }

    /**
     * Camera errors and camera changes are accepted but produce no action.
     */
    @Override
    public void onCameraError(Publisher publisher, OpentokError opentokError) {
    }

    @Override
    public void onCameraChanged(Publisher publisher, int cameraId) {
    }

}
