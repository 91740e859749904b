/*
 * Inflates the video-quality banner and wires its close button to the listener's onCloseClicked;
 * with a null listener the button does nothing. The new FrameLayout only gives the inflater a
 * parent for resolving layout params. Because attachToRoot is false, the inflated banner is
 * returned, not the frame.
 */
package com.evnomex.videoconsulta.utils.ui.nq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evnomex.videoconsulta.utils.R;
import com.evnomex.videoconsulta.utils.video.Constants;

public class VideoQualityView {
    public static View generate(Context context, Constants.QUALITY quality, final QualityViewListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.quality_video_view, new FrameLayout(context), false);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCloseClicked();
                }
            }
        });

        return view;
    }

    public interface QualityViewListener {
        void onCloseClicked();
    }
}
