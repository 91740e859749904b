/*
 * Decides whether an invitation view is sized to the stream: every status except ADD_INVITATION
 * is.
 */
package com.evnomex.videoconsulta.utils.invitation;

import com.evnomex.videoconsulta.utils.video.Constants;

public class InvitationUtils {

    public static boolean needsStreamSize(Constants.INVITATION_STATUS invitationStatus) {
        return invitationStatus != Constants.INVITATION_STATUS.ADD_INVITATION;
    }
}
