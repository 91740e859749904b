// Stand-in for the OpenTok SDK (see README): receives the frames of a publisher or subscriber and
// gives the view that shows them.
package com.opentok.android;

import android.view.View;

import java.nio.ByteBuffer;

public abstract class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";

    /**
     * A picture as a camera gives it: I420, a full-size Y plane and U and V planes of half the
     * width and height, each row packed without padding.
     */
    public static class Frame {
        private final int width;
        private final int height;
        private final ByteBuffer yPlane;
        private final ByteBuffer uPlane;
        private final ByteBuffer vPlane;

        Frame(int width, int height, ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane) {
            this.width = width;
            this.height = height;
            this.yPlane = yPlane;
            this.uPlane = uPlane;
            this.vPlane = vPlane;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ByteBuffer getYplane() {
            return yPlane.duplicate();
        }

        public ByteBuffer getUplane() {
            return uPlane.duplicate();
        }

        public ByteBuffer getVplane() {
            return vPlane.duplicate();
        }
    }

    public abstract void onFrame(Frame frame);

    public abstract View getView();
}
