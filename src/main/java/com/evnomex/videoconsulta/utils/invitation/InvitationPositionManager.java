/*
 * Holds a container size plus a box size and margins, and applies the box size and margins to a
 * view as FrameLayout params pinned to the top end corner. Call setLocalStreamSizes and setMargins
 * before placeView; otherwise the view gets zero width, height and margins from the int defaults.
 * The container size is stored and returned by its getters, but placeView does not read it.
 */
package com.evnomex.videoconsulta.utils.invitation;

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

    public void setLocalStreamSizes(int width, int height) {
        this.localParticipantWidth = width;
        this.localParticipantHeight = height;
    }

    public void setMargins(int sides, int topBottomSide) {
        this.marginSides = sides;
        this.marginTopBottom = topBottomSide;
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
        // Width and height stay 0 until setLocalStreamSizes is called.
        FrameLayout.LayoutParams viewLayout = new FrameLayout.LayoutParams(localParticipantWidth, localParticipantHeight);
        viewLayout.gravity = Gravity.END | Gravity.TOP;
        // Both side margins get the same value, so the offset from the corner is the same whether
        // END resolves to the right or, in right-to-left layouts, to the left.
        viewLayout.setMargins(marginSides, marginTopBottom, marginSides, marginTopBottom);
        view.setLayoutParams(viewLayout);
    }
}
