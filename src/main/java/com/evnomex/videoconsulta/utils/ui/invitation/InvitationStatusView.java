/*
 * Builds the view for one invitation slot from its status. The status picks the layout to inflate
 * and, for every status but WAITING, a control inside it. A click on that control is passed to the
 * LayoutActionListener, so the caller decides what adding, kicking or closing does.
 */
package com.evnomex.videoconsulta.utils.ui.invitation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnomex.videoconsulta.utils.R;
import com.evnomex.videoconsulta.utils.invitation.InvitationUtils;
import com.evnomex.videoconsulta.utils.video.Constants;

public class InvitationStatusView {

    /**
     * width and height are applied to the returned view only when the status needs the stream
     * size. The FrameLayout serves just as the parent for resolving layout params: with
     * attachToRoot false, the inflated view is returned, not the frame.
     */
    public static View generateViewByStatus(Context context, Constants.INVITATION_STATUS status, int width, int height, final LayoutActionListener listener) {

        FrameLayout layout = new FrameLayout(context);
        layout.setClickable(false);
        // Inflating against a parent lets the XML root's layout params be resolved; the next step
        // may replace them with the stream size.
        View view = LayoutInflater.from(context).inflate(getLayoutIdByStatus(status), layout, false);
        if (InvitationUtils.needsStreamSize(status)) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }

        // The result is an Integer rather than an int so that null can mean no action. For
        // example, LEFT gives btn_close, while WAITING gives null and no click listener is set.
        Integer idAction = getActionResId(status);
        if (idAction != null) {
            // This lookup expects the layout picked for the same status to contain this id, so the
            // two switches must stay in step.
            view.findViewById(idAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed; the click then does nothing.
                    if (listener != null) {
                        listener.onActionPerformed();
                    }
                }
            });
        }

        return view;
    }

    private static int getLayoutIdByStatus(Constants.INVITATION_STATUS status) {
        switch (status) {
            case ADD_INVITATION:
                return R.layout.invitation_button_layout;
            case WAITING:
                return R.layout.invited_user_waiting_connection_layout;
            case STREAMING:
                return R.layout.invited_user_stream_layout;
            case LEFT:
                return R.layout.invited_user_left_layout;
            // None of the four current statuses reaches this branch; a status added later would
            // fall back to the add button layout.
            default:
                return R.layout.invitation_button_layout;
        }
    }

    private static Integer getActionResId(Constants.INVITATION_STATUS status) {
        switch (status) {
            case ADD_INVITATION:
                return R.id.btn_add_invitation;
            case STREAMING:
                return R.id.btn_kick;
            case LEFT:
                return R.id.btn_close;
            default:
                return null;
        }
    }

    public interface LayoutActionListener {
        void onActionPerformed();
    }
}
