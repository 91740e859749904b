/*
 * Computes scale factors from the web view's own size to the real display pixels. The real width
 * comes from the full display size. The real height first has the system bar insets subtracted.
 * The insets are read once in the constructor, so later inset changes are not reflected in the
 * offsets.
 */
package org.apache.cordova.twiliosanitas;

import android.graphics.Point;
import android.view.View;
import android.view.WindowInsets;

import org.apache.cordova.CordovaInterface;

public class DisplayUtils {

    private CordovaInterface cordova;
    private View view;
    private int webViewWidth;
    private int webViewHeight;
    private int offsetTop;
    private int offsetBottom;

    public DisplayUtils(CordovaInterface cordova, View view, int webViewWidth, int webViewHeight) {
        this.cordova = cordova;
        this.view = view;
        this.webViewWidth = webViewWidth;
        this.webViewHeight = webViewHeight;

        // The view must already have root window insets when this object is built, since they are
        // read here immediately.
        WindowInsets insets = view.getRootWindowInsets();
        this.offsetTop = insets.getSystemWindowInsetTop();
        this.offsetBottom = insets.getSystemWindowInsetBottom();
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public int getOffsetBottom() {
        return offsetBottom;
    }

    public float getWidthTransformValue() {
        Point point = new Point();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
        int realViewWidth = point.x;

        return getPixelTransformValue(this.webViewWidth, realViewWidth);
    }

    public float getHeightTransformValue() {
        Point point = new Point();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
        // Example: a real height of 2400 with a top inset of 100 and a bottom inset of 140 leaves
        // 2160. A web view height of 720 then gives a factor of 3.0.
        int realViewHeight = point.y - getOffsetBottom() - getOffsetTop();

        return getPixelTransformValue(this.webViewHeight, realViewHeight);
    }

    private float getPixelTransformValue(int webViewSize, int realViewSize) {
        // Float division, so a zero web view size yields Infinity or NaN instead of throwing.
        return (float) realViewSize / webViewSize;
    }
}
