/*
 * Receives events from OpentokSubscriber, which forwards each SDK callback here unchanged, except
 * for network quality.
 */
package com.galtavik.cordova;

import com.opentok.android.OpentokError;
import com.opentok.android.SubscriberKit;
import com.evnomex.videoconsulta.utils.video.Constants;

public interface SubscriberListener {

	void onConnected(SubscriberKit subscriberKit);

	void onDisconnected(SubscriberKit subscriberKit);

	void onError(SubscriberKit subscriberKit, OpentokError opentokError);

	void onVideoDataReceived(SubscriberKit subscriberKit);

	void onVideoDisabled(SubscriberKit subscriberKit, String reason);

	void onVideoDisableWarning(SubscriberKit subscriberKit);

	void onVideoDisableWarningLifted(SubscriberKit subscriberKit);

	void onVideoEnabled(SubscriberKit subscriberKit, String reason);

	void onAudioLevelUpdated(SubscriberKit subscriberKit, float audioLevel);
	
	/**
	 * Called only when the normalized level differs from the last one reported, and never with
	 * UNKNOWN.
	 */
	void onNetworkQuality(Constants.QUALITY networkQuality);
}
