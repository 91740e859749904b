/*
 * Callbacks a slot view uses to report add and kick clicks.
 */
package com.galtavik.cordova.invitation;

import com.opentok.android.Subscriber;

public interface InvitationViewListener {

    void onInvitationAddedClicked();
    void onInvitationKickClicked(Subscriber subscriber);
}
