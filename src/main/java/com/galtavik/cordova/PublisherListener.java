/*
 * Callbacks through which publisher events reach an owner; network quality arrives as a
 * Constants.QUALITY level rather than a raw number.
 */
package com.galtavik.cordova;

import com.opentok.android.OpentokError;
import com.opentok.android.PublisherKit;
import com.opentok.android.Stream;
import com.evnomex.videoconsulta.utils.video.Constants;

interface PublisherListener {

	void onStreamCreated(PublisherKit publisherKit, Stream stream);

	void onStreamDestroyed(PublisherKit publisherKit, Stream stream);

	void onError(PublisherKit publisherKit, OpentokError opentokError);

	void onAudioLevelUpdated(PublisherKit publisherKit, float audioLevel);

	void onNetworkQuality(Constants.QUALITY networkQuality);

}
