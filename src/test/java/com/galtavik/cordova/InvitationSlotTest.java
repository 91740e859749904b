/*
 * Follows the first invitation slot of a guest-enabled call through its states. The slot starts as
 * an add button sized like the publisher's view; pressing it asks the page to invite, userInvited
 * makes it wait, a subscribed invited guest makes it stream, and kicking reports the guest to the
 * page. The guest unpublishing returns the slot to its add state, while the guest leaving puts it
 * in LEFT, from which closing waits again.
 */
package com.galtavik.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evnomex.videoconsulta.utils.R;
import com.evnomex.videoconsulta.utils.video.Constants.INVITATION_STATUS;
import com.galtavik.cordova.invitation.InvitationView;

import java.util.List;

import mx.com.evtelix.vitamobile.Page;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitationSlotTest {

    private final Call call = new Call();

    /**
     * Reaches through Page.field to the session's invitationManager, then its invitationViewList,
     * and takes the first entry.
     */
    private InvitationView slot() {
        List<InvitationView> slots = Page.field(Page.field(call.session(), "invitationManager"), "invitationViewList");
        return slots.get(0);
    }

    private View slotView() {
        return Page.field(slot(), "currentView");
    }

    /**
     * Clicks a button of whichever view the slot shows now, then idles the page so the click's
     * effects run before the next check.
     */
    private void click(int id) {
        slotView().findViewById(id).performClick();
        Page.idle();
    }

    /** A guest joins and publishes as invited; the page subscribes to it. */
    private Remote guest() {
        Remote guest = new Remote(call.page.activity, call.sessionId);
        call.subscribe(guest.publish("userType=invited&videoType=camera").getStreamId());
        return guest;
    }

    @Test
    public void guestSlotInvitesShowsKicksAndWelcomesBack() throws Exception {
        call.connect("{\"guest\":true}");
        call.publish();
        View add = slotView();
        assertTrue(call.page.nativeViews().contains(add));
        assertEquals(call.publisher().getViewContainer().getWidth(), add.getLayoutParams().width);
        assertEquals(call.publisher().getViewContainer().getHeight(), add.getLayoutParams().height);

        click(R.id.btn_add_invitation);
        List<String> events = call.page.eventTypes(call.sessionEvents);
        assertEquals("didSelectInvite", events.get(events.size() - 1));
        call.exec("userInvited");
        View waiting = slotView();
        assertEquals(INVITATION_STATUS.WAITING, slot().getCurrentStatus());
        // A second userInvited while already waiting keeps the same view instance instead of
        // building a new one.
        call.exec("userInvited");
        assertSame(waiting, slotView());

        Remote kicked = guest();
        assertEquals(INVITATION_STATUS.STREAMING, slot().getCurrentStatus());
        assertTrue(call.page.nativeViews().contains(slotView()));
        click(R.id.btn_kick);
        JSONObject kick = call.page.event(call.sessionEvents, "didKickOutInvite");
        assertEquals(call.sessionId, kick.getString("sessionId"));
        assertEquals(kicked.connectionId(), kick.getString("connectionId"));
        // Only once the kicked guest actually unpublishes does the slot go back to its add state.
        kicked.session.unpublish(kicked.publisher);
        Page.idle();
        assertEquals(INVITATION_STATUS.ADD_INVITATION, slot().getCurrentStatus());
        assertNotNull(slotView().findViewById(R.id.btn_add_invitation));

        call.exec("userInvited");
        // This time the guest disconnects instead of unpublishing, which leaves the slot in LEFT
        // until its close button is pressed.
        guest().session.disconnect();
        Page.idle();
        assertEquals(INVITATION_STATUS.LEFT, slot().getCurrentStatus());
        click(R.id.btn_close);
        assertEquals(INVITATION_STATUS.WAITING, slot().getCurrentStatus());
        guest();
        assertEquals(INVITATION_STATUS.STREAMING, slot().getCurrentStatus());

        // Hiding all views hides the slot too, and disconnecting removes the view it showed from
        // the page.
        call.exec("setVisibility", false);
        assertEquals(View.GONE, slotView().getVisibility());
        View shown = slotView();
        call.exec("disconnect");
        Page.idle();
        assertFalse(call.page.nativeViews().contains(shown));
    }
}
