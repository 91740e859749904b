/*
 * Session-level callbacks that also carry publisher and subscriber events for one owner, with
 * signals, archiving, invitations and connections.
 */
package com.galtavik.cordova;

import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

public interface SessionListener {

	void onSessionConneted(Connection connection);

	void onSessionReconnected();

	void onSessionReconnecting();

	void onSessionDisconnected();

	void onSessionError(OpentokError opentokError);

	void onStreamReceived(Stream stream);

	void onStreamDropped(Stream stream);

	void onPublisherStreamCreated(Stream stream);

	void onPublisherStreamDestroyed(Stream stream);

	void onPublisherError(OpentokError opentokError);

	void onPublisherAudioLevelUpdated(float audioLevel);

	/**
	 * Publisher network quality arrives here as a float, unlike the Constants.QUALITY level in
	 * PublisherListener, so an implementor converting between them chooses the mapping.
	 */
	void onPublisherNetworkQuality(float networkQuality);

	// subscriber callbacks
	void onSubscriberAudioLevelUpdated(SubscriberKit subscriberKit,
									   float audioLevel);

	void onSubscriberConnected(SubscriberKit subscriberKit);

	void onSubscriberDisconnected(SubscriberKit subscriberKit);

	void onSubscriberError(SubscriberKit subscriberKit,
						   OpentokError opentokError);

	void onSubscriberVideoDataReceived(SubscriberKit subscriberKit);

	void onSubscriberVideoDisabled(SubscriberKit subscriberKit, String reason);

	void onSubscriberVideoDisableWarning(SubscriberKit subscriberKit);

	void onSubscriberVideoDisableWarningLifted(SubscriberKit subscriberKit);

	void onSubscriberVideoEnabled(SubscriberKit subscriberKit, String reason);

	/**
	 * Also a float, while SubscriberListener.onNetworkQuality supplies a Constants.QUALITY level.
	 */
	void onSubscriberNetworkQuality(float networkQuality);

	void onStreamPropertyChanged(String propertyName, Object newValue,
								 Object oldValue, Stream stream);

	void onSignalReceived(Session session, String type, String signal,
						  Connection connection);

	void onArchiveStarted(Session session, String id, String name);

	void onArchiveStopped(Session session, String id);

	void onInvitationRequest();

	void onInvitationKickedOut(Session session, Connection connection);

	void onConnectionCreated(Connection connection);

}
