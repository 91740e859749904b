package com.galtavik.cordova;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.opentok.android.BaseVideoRenderer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.apache.cordova.CallbackContext;

/**
 * Shows each frame it gets in an ImageView and keeps the last one, so getImgData can answer a
 * snapshot of what the view shows.
 */
public class OpentokCustomVideoRenderer extends BaseVideoRenderer {

    private final ImageView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * onFrame writes this and getSnapshot reads it, possibly on different threads; volatile lets
     * the reader see each new frame.
     */
    private volatile Bitmap lastFrame;

    public OpentokCustomVideoRenderer(Context context) {
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onFrame(Frame frame) {
        // Each frame gets a new bitmap, so the one posted to the view is not overwritten by a
        // later frame.
        Bitmap bitmap = toBitmap(frame);
        lastFrame = bitmap;
        // Views may only be touched on the main thread, so the bitmap is posted there.
        mainHandler.post(() -> view.setImageBitmap(bitmap));
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Answers the last frame as a base64 JPEG, or an error while no frame has arrived.
     */
    public void getSnapshot(CallbackContext callbackContext) {
        // Read once into a local so the null check and the compression see the same frame.
        Bitmap frame = lastFrame;
        if (frame == null) {
            callbackContext.error("no frame rendered yet");
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        callbackContext.success(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * I420 to ARGB with the BT.601 video-range formulas; each U and V sample covers 2x2 pixels.
     */
    private static Bitmap toBitmap(Frame frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Rounds up for odd widths: a 641-pixel row has 321 chroma samples.
        int chromaWidth = (width + 1) / 2;
        ByteBuffer yPlane = frame.getYplane();
        ByteBuffer uPlane = frame.getUplane();
        ByteBuffer vPlane = frame.getVplane();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Integer division maps each 2x2 block to one sample: pixel row 3, column 5 reads
                // 1 * chromaWidth + 2.
                int chroma = (row / 2) * chromaWidth + col / 2;
                // Y = 235 gives 298 * 219 = 65262, and with no chroma (65262 + 128) >> 8 = 255,
                // full white.
                int y = 298 * ((yPlane.get(row * width + col) & 0xff) - 16);
                int u = (uPlane.get(chroma) & 0xff) - 128;
                int v = (vPlane.get(chroma) & 0xff) - 128;
                int r = clamp((y + 409 * v + 128) >> 8);
                int g = clamp((y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((y + 516 * u + 128) >> 8);
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The sums above can leave 0..255 for extreme inputs, so each channel is clamped.
     */
    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
