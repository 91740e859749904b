/*
 * Manages a FrameLayout that is attached to the parent of the Cordova WebView's view and placed by
 * a JSONArray of numbers. showView adds a child view and attaches the container, then places it;
 * updateView places it again from whatever array setPropertyFromArray last stored. View-tree
 * changes are posted through the activity's runOnUiThread, so they run in the order the methods
 * are called. Entries 1 to 5 hold y, x, width, height and elevation, with a width and height scale
 * pair at a later index.
 */
package com.galtavik.cordova;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class ContainerFrame {
    public static final String TAG = "ContainerFrame";
    protected FrameLayout viewContainer;
    protected CordovaInterface cordova;
    protected CordovaWebView webView;
    protected JSONArray properties;

    public ContainerFrame(CordovaInterface cordova, CordovaWebView webView, JSONArray properties,
                          FrameLayout viewContainer) {
        this.cordova = cordova;
        this.webView = webView;
        this.properties = properties;
        this.viewContainer = viewContainer;
    }

    public FrameLayout getViewContainer() {
        return this.viewContainer;
    }

    /**
     * Only replaces the stored array; call updateView afterwards to apply it.
     */
    public void setPropertyFromArray(JSONArray propertyArray) {
        this.properties = propertyArray;
    }

    public void setViewVisibility(int visibility) {
        viewContainer.setVisibility(visibility);
    }

    /**
     * Both steps post to the UI thread, so the container gets its parent, and thus its layout
     * params, before the placing runnable reads them.
     */
    public void showView(View view) {
        addView(view);
        setViewPosition();
    }

    public void removeView() {
        this.cordova.getActivity().runOnUiThread(() -> {
            ViewGroup parentViewGroup = ((ViewGroup)webView.getView().getParent());
            parentViewGroup.removeView(viewContainer);
        });
    }

    public void updateView() {
        setViewPosition();
    }

    /**
     * Removing and re-adding moves the container to the end of the parent's children, so it draws
     * after its siblings.
     */
    public void reDrawView() {
        cordova.getActivity().runOnUiThread(() -> {
            ViewGroup parentViewGroup = ((ViewGroup)webView.getView().getParent());
            parentViewGroup.removeView(viewContainer);
            parentViewGroup.addView(viewContainer);
        });
    }

    protected void addView(View view) {
        cordova.getActivity().runOnUiThread(() -> {
            viewContainer.addView(view);
            ViewGroup parentViewGroup = ((ViewGroup)webView.getView().getParent());
            parentViewGroup.addView(viewContainer);
        });
    }

    private void setViewPosition() {
        try {
            Log.i(TAG, "updating view in ui runnable" + properties.toString());

            Log.i(TAG, "updating view in ui runnable " + viewContainer.toString());
            // index of the first of the two scale factors (width, height)
            int scaleIndex;
            // The first numeric slot among 6 and 8 picks the pair: a number at 6 uses 6 and 7,
            // otherwise a number at 8 uses 8 and 9, else 9 and 10. An array too short for these
            // lookups throws a JSONException, caught below.
            if (properties.get(6) instanceof Number) {
                scaleIndex = 6;
            } else if (properties.get(8) instanceof Number) {
                scaleIndex = 8;
            } else {
                scaleIndex = 9;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            this.cordova.getActivity().runOnUiThread(() -> {
                try {
                    // width & height
                    float widthDensity = (float)properties.getDouble(scaleIndex) * metrics.density;
                    float heightDensity = (float)properties.getDouble(scaleIndex + 1) * metrics.density;
                    viewContainer.setY(properties.getInt(1) * heightDensity);
                    viewContainer.setX(properties.getInt(2) * widthDensity);

                    ViewGroup.LayoutParams params = this.viewContainer.getLayoutParams();
                    params.height = (int) (properties.getInt(4) * heightDensity);
                    params.width = (int) (properties.getInt(3) * widthDensity);
                    viewContainer.setLayoutParams(params);
                    // Elevation is taken as is, with no scaling.
                    this.viewContainer.setTranslationZ(properties.getInt(5));
                } catch(Exception e) {
                    Log.e(TAG, "Error when trying to retrieve properties while resizing properties. " +e.getMessage());
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "JSONException" + e.getMessage());
        }
    }
}
