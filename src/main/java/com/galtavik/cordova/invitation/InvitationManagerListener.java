/*
 * Callbacks the owner implements to handle invitation requests and kick-outs.
 */
package com.galtavik.cordova.invitation;

import com.opentok.android.Subscriber;

public interface InvitationManagerListener {

    void onInvitationRequest();
    void onInvitationKickedOut(Subscriber subscriber);
}
