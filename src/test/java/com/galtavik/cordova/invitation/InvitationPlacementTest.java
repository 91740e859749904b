/*
 * Checks that three invitation placers set identical layout params when given the same screen size
 * (1080 by 1920), local stream size and margins: InvitationPosition here and the
 * InvitationPositionManager classes of two other packages. Each must give the view a 120 by 160
 * size, top-end gravity, 16 on the left and right and 24 on the top and bottom. It also checks
 * that a WAITING status view from InvitationStatusView takes the given width and height.
 */
package com.galtavik.cordova.invitation;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evnomex.videoconsulta.utils.ui.invitation.InvitationStatusView;
import com.evnomex.videoconsulta.utils.video.Constants.INVITATION_STATUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvitationPlacementTest {

    /**
     * The cast expects each placer to set FrameLayout.LayoutParams, and any other type fails here.
     * The view is returned so a caller can chain a further check, as the z-index check does.
     */
    private static View placedAtTopEnd(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(120, params.width);
        assertEquals(160, params.height);
        assertEquals(Gravity.END | Gravity.TOP, params.gravity);
        // setMargins(16, 24) must give its first value to left and right and its second to top and
        // bottom.
        assertEquals(16, params.leftMargin);
        assertEquals(16, params.rightMargin);
        assertEquals(24, params.topMargin);
        assertEquals(24, params.bottomMargin);
        return view;
    }

    @Test
    public void everyPlacerPutsTheViewAtTheTopEndCornerAtTheLocalStreamSize() {
        View view = new View(RuntimeEnvironment.getApplication());
        InvitationPosition position = new InvitationPosition(1080, 1920);
        position.setLocalStreamSizes(120, 160);
        position.setMargins(16, 24);
        // Only this placer is given a z-index, and it is checked as translationZ with no
        // tolerance.
        position.setZindex(7f);
        position.placeView(view);
        assertEquals(7f, placedAtTopEnd(view).getTranslationZ(), 0);

        com.evnomex.videoconsulta.utils.invitation.InvitationPositionManager utils =
                new com.evnomex.videoconsulta.utils.invitation.InvitationPositionManager(1080, 1920);
        utils.setLocalStreamSizes(120, 160);
        utils.setMargins(16, 24);
        // Each placer gets a fresh View so params left by an earlier placer cannot pass the check.
        utils.placeView(view = new View(RuntimeEnvironment.getApplication()));
        placedAtTopEnd(view);

        com.twilio.cordova.InvitationPositionManager twilio = new com.twilio.cordova.InvitationPositionManager(1080, 1920);
        twilio.setLocalStreamSizes(120, 160);
        twilio.setMargins(16, 24);
        twilio.placeView(view = new View(RuntimeEnvironment.getApplication()));
        placedAtTopEnd(view);

        view = InvitationStatusView.generateViewByStatus(RuntimeEnvironment.getApplication(), INVITATION_STATUS.WAITING, 120, 160, null);
        assertEquals(120, view.getLayoutParams().width);
        assertEquals(160, view.getLayoutParams().height);
    }
}
