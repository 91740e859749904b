/*
 * Shows or removes a connection-quality banner inside a video FrameLayout. The banner is located
 * by a resource id looked up by name, which lets a new banner replace the old one. A banner is
 * added only when VideoQualityUtils allows it. Dismissing the banner hides it and pauses further
 * banner notifications. The view additions and the removal in hideQualityView are posted to the
 * activity's UI thread.
 */
package com.galtavik.cordova.network;

import android.view.View;
import android.widget.FrameLayout;

import com.evnomex.videoconsulta.utils.ui.nq.VideoQualityView;
import com.evnomex.videoconsulta.utils.video.Constants;
import com.evnomex.videoconsulta.utils.video.VideoQualityUtils;
import com.galtavik.cordova.OpentokUtils;

import org.apache.cordova.CordovaInterface;

public class QualityView {

    CordovaInterface cordova;

    public QualityView(CordovaInterface cordova){
        this.cordova = cordova;
    }

    public void showQualityView(Constants.QUALITY connectionQuality, FrameLayout videoContainer, int gravity, float zTranslation) {
        // The old banner is removed before the permission check, so a banner that may no longer be
        // shown is still cleared.
        View prevBanner = videoContainer.findViewById(OpentokUtils.getResourceId(cordova.getContext(), Constants.QUALITY_BANNER_RESOURCE_ID));
        if (prevBanner != null) {
            videoContainer.removeView(prevBanner);
        }

        if (!VideoQualityUtils.canShowQualityBanner()) {
            return;
        }

        // The dismiss callback hides this container's banner and pauses later notifications.
        View qualityBannerView = VideoQualityView.generate(cordova.getContext(), connectionQuality, () -> {
            hideQualityView(videoContainer);
            VideoQualityUtils.pauseQualityBannerNotifications();
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Full width with content height; gravity chooses the edge, for example top or bottom.
        params.gravity = gravity;
        qualityBannerView.setLayoutParams(params);
        cordova.getActivity().runOnUiThread(() -> videoContainer.addView(qualityBannerView));
        qualityBannerView.setTranslationZ(zTranslation);
    }

    public void hideQualityView(FrameLayout container) {
        // A null container is ignored, so callers can hide without checking.
        if (container == null) {
            return;
        }

        View originalBanner = container.findViewById(OpentokUtils.getResourceId(cordova.getContext(), Constants.QUALITY_BANNER_RESOURCE_ID));
        if (originalBanner != null) {
            cordova.getActivity().runOnUiThread(() -> container.removeView(originalBanner));
        }
    }
}
