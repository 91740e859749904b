/*
 * Holds the container size, the local participant's tile size and margins, and applies them as
 * FrameLayout parameters. placeView uses only the tile size and margins. The tile is pinned to the
 * top end corner, with the side margin on both left and right. Every field starts at zero, so
 * calling placeView before setLocalStreamSizes gives a 0 by 0 view.
 */
package com.twilio.cordova;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class InvitationPositionManager {

    private int containerWidth;
    private int containerHeight;
    private int localParticipantWidth;
    private int localParticipantHeight;
    private int marginSides;
    private int marginTopBottom;

    public InvitationPositionManager(int containerWidth, int containerHeight) {
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    public void setLocalStreamSizes(int localParticipantWidth, int localParticipantHeight) {
        this.localParticipantWidth = localParticipantWidth;
        this.localParticipantHeight = localParticipantHeight;
    }

    public void setMargins(int marginSides, int marginTopBottom) {
        this.marginSides = marginSides;
        this.marginTopBottom = marginTopBottom;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    public int getLocalParticipantWidth() {
        return localParticipantWidth;
    }

    public int getLocalParticipantHeight() {
        return localParticipantHeight;
    }

    public int getMarginSides() {
        return marginSides;
    }

    public int getMarginTopBottom() {
        return marginTopBottom;
    }

    public void placeView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(localParticipantWidth, localParticipantHeight);
        params.gravity = Gravity.END | Gravity.TOP;
        // Each side gets the same margin, and top and bottom share one value. In this top-end
        // position only the end and top margins move the tile.
        params.setMargins(marginSides, marginTopBottom, marginSides, marginTopBottom);
        view.setLayoutParams(params);
    }
}
