/*
 * Stores the container size, the local participant's tile size, the margins and the elevation, and
 * applies them to a view as FrameLayout parameters in the top end corner. InvitationManager fills
 * it once in initialize, and every slot view is placed through placeView.
 */
package com.galtavik.cordova.invitation;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class InvitationPosition {

    private int localParticipantWidth;
    private int localParticipantHeight;
    private int marginSides;
    private int marginTopBottom;
    private float zindex;
    private int containerWidth;
    private int containerHeight;

    public InvitationPosition(int width, int height){
        containerWidth = width;
        containerHeight = height;
    }

    public void setLocalStreamSizes(int width, int height) {
        Log.i("GALTAVIK", "LOCAL STREAM SIZES: " + width + " , " + height);
        localParticipantWidth = width;
        localParticipantHeight = height;
    }

    public void setMargins(int sides, int topBottom) {
        Log.i("GALTAVIK", "LOCAL MARGINS: " + sides + " , " + topBottom);
        marginSides = sides;
        marginTopBottom = topBottom;
    }

    public void setZindex(float zindex) {
        this.zindex = zindex;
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

    /**
     * Gives the view the local participant's size and anchors it to the top end corner. The same
     * margin goes on both sides: width 120 with sides 16 gives a 120-wide box 16 pixels in from
     * the end edge. The gravity only takes effect when the parent is a FrameLayout.
     * setTranslationZ draws the view above siblings whose Z is lower.
     */
    public void placeView(View view) {
        FrameLayout.LayoutParams layoutParamsInvitedParticipantContainer =
                new FrameLayout.LayoutParams(localParticipantWidth, localParticipantHeight);
        layoutParamsInvitedParticipantContainer.gravity = Gravity.END | Gravity.TOP;
        layoutParamsInvitedParticipantContainer.setMargins(
                marginSides, marginTopBottom, marginSides, marginTopBottom);
        view.setLayoutParams(layoutParamsInvitedParticipantContainer);
        view.setTranslationZ(zindex);
    }
}
