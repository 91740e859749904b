/*
 * Wraps an OpenTok Subscriber for one remote stream in a FrameLayout handed to ContainerFrame with
 * the given positions, and registers itself as all five of the SDK's subscriber listener types.
 * Lifecycle, video and audio-level events pass to the SubscriberListener unchanged. Video and
 * audio statistics go into two OpentokNetworkStats accumulators. A video stats update re-scores
 * quality from both accumulators and the stream's resolution, and the listener hears only when the
 * normalized level changes.
 */
package com.galtavik.cordova;

import android.util.Log;
import android.widget.FrameLayout;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.evnomex.videoconsulta.utils.video.Constants;
import com.evnomex.videoconsulta.utils.video.VideoQualityTransform;
import com.evnomex.videoconsulta.utils.video.VideoQualityUtils;
import com.galtavik.cordova.network.OpentokNetworkStats;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class OpentokSubscriber extends ContainerFrame implements
        SubscriberKit.SubscriberListener, SubscriberKit.VideoListener, SubscriberKit.AudioLevelListener,
        SubscriberKit.VideoStatsListener, SubscriberKit.AudioStatsListener {

	public static final String TAG = "OpentokSubscriber";

	protected final Subscriber subscriber;
	private final SubscriberListener listener;
	/**
	 * Starts as UNKNOWN, so the first known level is always reported; UNKNOWN results never
	 * replace it.
	 */
	private Constants.QUALITY lastNetworkQuality = Constants.QUALITY.UNKNOWN;
	private final OpentokNetworkStats videoStats = new OpentokNetworkStats(
		OpentokNetworkStats.StreamType.VIDEO);
	private final OpentokNetworkStats audioStats = new OpentokNetworkStats(
		OpentokNetworkStats.StreamType.AUDIO);

	public OpentokSubscriber(CordovaInterface cordova, CordovaWebView webView,
		JSONArray positions, Stream stream, SubscriberListener listener) {
		super(cordova, webView, positions, new FrameLayout(
			cordova.getContext()));

		this.listener = listener;
		Log.i(TAG, "NEW SUBSCRIBER BEING CREATED");
		// The builder and the custom renderer get the application context. getImgData later relies
		// on this renderer type when it casts.
		this.subscriber = new Subscriber.Builder(cordova.getActivity()
			.getApplicationContext(), stream).renderer(
			new OpentokCustomVideoRenderer(cordova.getActivity()
				.getApplicationContext())).build();
		this.subscriber.setVideoListener(this);
		this.subscriber.setSubscriberListener(this);
		this.subscriber.setAudioLevelListener(this);
		this.subscriber.setVideoStatsListener(this);
		this.subscriber.setAudioStatsListener(this);
		// As in OpentokPublisher, video stats updates trigger the quality evaluation.
		videoStats.setNetworkStatsHandler(this::manageNetworkQuality);
		// Fill is the default; show() may switch a screen share to fit.
		this.subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
			BaseVideoRenderer.STYLE_VIDEO_FILL);
	}

	public Subscriber getSubscriber() {
		return subscriber;
	}

	public void show() {
		// If show() is already on the UI thread the Runnable runs at once; otherwise it is queued
		// and may run after showView below.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String videoType = OpentokUtils.getStreamVideoType(subscriber
					.getStream());
				String videoScaleMode = BaseVideoRenderer.STYLE_VIDEO_FILL;
				// screen shares are fitted instead of filled
				if (videoType != null
					&& (videoType.equals(OpentokUtils.VIDEO_TYPE_SCREEN_SHARE) || videoType
						.equals(Stream.StreamVideoType.StreamVideoTypeScreen.name()))) {
					videoScaleMode = BaseVideoRenderer.STYLE_VIDEO_FIT;
				}
				subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
					videoScaleMode);
				viewContainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
				subscriber.getView().setLayoutParams(
					new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
		});
		showView(subscriber.getView());
	}

	public void destroy() {
		// The view is detached from its container before the SDK subscriber is released.
		removeView();
		subscriber.destroy();
	}

	// send out a snapshot request
	public void getImgData(final CallbackContext callbackContext) {
		// The snapshot runs on Cordova's thread pool, not the caller's thread, and the renderer
		// replies through callbackContext.
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				((OpentokCustomVideoRenderer) subscriber.getRenderer())
					.getSnapshot(callbackContext);
			}
		});
	}

	public void subscribeToAudio(boolean value) {
		subscriber.setSubscribeToAudio(value);
	}

	public void subscribeToVideo(boolean value) {
		this.subscriber.setSubscribeToVideo(value);
	}

	@Override
	public void onConnected(SubscriberKit subscriberKit) {
		listener.onConnected(subscriberKit);
	}

	@Override
	public void onDisconnected(SubscriberKit subscriberKit) {
		listener.onDisconnected(subscriberKit);
	}

	@Override
	public void onError(SubscriberKit subscriberKit,
		OpentokError opentokError) {
		listener.onError(subscriberKit, opentokError);
	}

	@Override
	public void onVideoDataReceived(SubscriberKit subscriberKit) {
		listener.onVideoDataReceived(subscriberKit);
	}

	@Override
	public void onVideoDisabled(SubscriberKit subscriberKit, String reason) {
		listener.onVideoDisabled(subscriberKit, reason);
	}

	@Override
	public void onVideoDisableWarning(SubscriberKit subscriberKit) {
		listener.onVideoDisableWarning(subscriberKit);
	}

	@Override
	public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
		listener.onVideoDisableWarningLifted(subscriberKit);
	}

	@Override
	public void onVideoEnabled(SubscriberKit subscriberKit, String reason) {
		listener.onVideoEnabled(subscriberKit, reason);
	}

	@Override
	public void onAudioLevelUpdated(SubscriberKit subscriberKit, float audioLevel) {
		listener.onAudioLevelUpdated(subscriberKit, audioLevel);
	}

	@Override
	public void onVideoStats(SubscriberKit subscriberKit,
		SubscriberKit.SubscriberVideoStats videoStats) {
		// Null stats are ignored, so no quality evaluation follows them.
		if (videoStats != null) {
			this.videoStats.updateNetworkStats(videoStats);
		}
	}

	@Override
	public void onAudioStats(SubscriberKit subscriberKit,
		SubscriberKit.SubscriberAudioStats audioStat) {
		if (audioStat != null) {
			this.audioStats.updateNetworkStats(audioStat);
		}
	}

	/**
	 * Reports only changes, skipping UNKNOWN. Successive results GOOD, GOOD, UNKNOWN, POOR notify
	 * twice: GOOD, then POOR.
	 */
	private void manageNetworkQuality() {
		Constants.QUALITY normalizedQuality = evaluateNetworkQuality();
		if (normalizedQuality == Constants.QUALITY.UNKNOWN) {
			return;
		}
		if (normalizedQuality != lastNetworkQuality) {
			lastNetworkQuality = normalizedQuality;
			Log.i(TAG, "normalizedQuality:" + normalizedQuality);
			listener.onNetworkQuality(normalizedQuality);
		}
	}

	private Constants.QUALITY evaluateNetworkQuality() {

		double videoPLRatio = this.videoStats.getPLRatio();
		double audioPLRatio = this.audioStats.getPLRatio();
		// Integer division by 1000 drops the remainder, e.g. 64500 becomes 64; the cast to int
		// follows below.
		long audioBW = this.audioStats.getBandwith() / 1000;
		long videoBW = this.videoStats.getBandwith() / 1000;
		// Resolution comes from the stream's current reported width and height, so the video score
		// can change when the sender's dimensions do.
		Constants.RESOLUTION resolution = VideoQualityUtils
			.getResolution(subscriber.getStream().getVideoWidth(),
				subscriber.getStream().getVideoHeight());
		Constants.QUALITY videoQuality = VideoQualityTransform.getScore(
			cordova.getActivity(), resolution, (int) videoBW, videoPLRatio);
		Constants.QUALITY audioQuality = VideoQualityTransform.getAudioScore(
			cordova.getActivity(), (int) audioBW, audioPLRatio);
		// With both media subscribed the two ordinals are averaged with integer division, rounding
		// down, e.g. 1 and 4 give 2. With neither subscribed, 0 goes to the normalizer.
		int qualityScore = 0;
		if (subscriber.getSubscribeToAudio()
			&& subscriber.getSubscribeToVideo()) {
			qualityScore = (audioQuality.ordinal() + videoQuality.ordinal()) / 2;
		} else if (subscriber.getSubscribeToVideo()) {
			qualityScore = videoQuality.ordinal();
		} else if (subscriber.getSubscribeToAudio()) {
			qualityScore = audioQuality.ordinal();
		}

		return VideoQualityTransform.getNormalizedScore(qualityScore);

	}
}
