/*
 * FrameLayout that hosts one Twilio VideoView and keeps a public reference to it. destroy removes
 * every child and drops the reference.
 */
package org.apache.cordova.twiliosanitas;

import android.content.Context;
import android.widget.FrameLayout;

import com.twilio.video.VideoView;

public class ContainerVideoView extends FrameLayout {

    public VideoView videoView;

    public ContainerVideoView(Context context) {
        super(context);
    }

    public void addVideoView(VideoView videoView) {
        // A second call adds another child, but the field keeps only the latest view.
        this.videoView = videoView;
        addView(videoView);
    }

    public void destroy() {
        removeAllViews();
        videoView = null;
    }
}
