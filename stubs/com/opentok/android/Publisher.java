// Stand-in for the OpenTok SDK (see README): a publisher whose camera is a stand-in device giving
// plain frames of one solid colour per camera.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

public class Publisher extends PublisherKit {

    public enum CameraCaptureFrameRate {
        FPS_1(1), FPS_7(7), FPS_15(15), FPS_30(30);

        final int fps;

        CameraCaptureFrameRate(int fps) {
            this.fps = fps;
        }
    }

    public enum CameraCaptureResolution {
        LOW(352, 288), MEDIUM(640, 480), HIGH(1280, 720);

        final int width;
        final int height;

        CameraCaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface CameraListener {
        void onCameraChanged(Publisher publisher, int newCameraId);

        void onCameraError(Publisher publisher, OpentokError error);
    }

    /** Y, U and V of each stand-in camera's colour: the front one red, the back one blue. */
    private static final byte[][] CAMERA_COLOURS = {{81, 90, (byte) 240}, {41, (byte) 240, 110}};

    public static class Builder {
        private boolean videoTrack = true;
        private String name;
        private CameraCaptureFrameRate frameRate = CameraCaptureFrameRate.FPS_30;
        private CameraCaptureResolution resolution = CameraCaptureResolution.MEDIUM;
        private BaseVideoRenderer renderer;

        /**
         * This stub ignores the context, unlike the SDK, whose publisher needs it to open the
         * device camera.
         */
        public Builder(Context context) {
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        /** The stand-in has no microphone, so an audio track changes nothing. */
        public Builder audioTrack(boolean audioTrack) {
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * This stub ignores the bitrate, while the SDK applies it to the published audio.
         */
        public Builder audioBitrate(int audioBitrate) {
            return this;
        }

        public Builder frameRate(CameraCaptureFrameRate frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder resolution(CameraCaptureResolution resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder renderer(BaseVideoRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public Publisher build() {
            return new Publisher(this);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int frameInterval;
    private CameraListener cameraListener;
    private int camera;
    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (publishVideo) {
                BaseVideoRenderer.Frame frame = cameraFrame();
                renderer.onFrame(frame);
                if (session != null) {
                    session.deliverFrame(stream, frame);
                }
            }
            mainHandler.postDelayed(this, frameInterval);
        }
    };

    private Publisher(Builder builder) {
        super(builder.name, builder.renderer, builder.resolution.width, builder.resolution.height);
        frameInterval = 1000 / builder.frameRate.fps;
        if (builder.videoTrack) {
            mainHandler.post(capture);
        }
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    /**
     * This stub only steps between two fixed colours and posts onCameraChanged on the main looper,
     * unlike the SDK, which switches the device camera.
     */
    public void cycleCamera() {
        camera = (camera + 1) % CAMERA_COLOURS.length;
        final int newCamera = camera;
        mainHandler.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChanged(this, newCamera);
            }
        });
    }

    @Override
    public void destroy() {
        mainHandler.removeCallbacks(capture);
        super.destroy();
    }

    private BaseVideoRenderer.Frame cameraFrame() {
        byte[] colour = CAMERA_COLOURS[camera];
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        return new BaseVideoRenderer.Frame(width, height, filled(width * height, colour[0]),
                filled(chroma, colour[1]), filled(chroma, colour[2]));
    }

    private static ByteBuffer filled(int size, byte value) {
        byte[] plane = new byte[size];
        java.util.Arrays.fill(plane, value);
        return ByteBuffer.wrap(plane);
    }
}
