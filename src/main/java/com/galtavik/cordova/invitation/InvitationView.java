/*
 * Runs one invitation slot as a state machine over the statuses ADD_INVITATION, WAITING, STREAMING
 * and LEFT, each shown by its own generated view in the web view's parent. Every change method
 * sets the status and calls manageViews. manageViews builds the view for that status, copies the
 * old view's visibility and swaps the two views on the UI thread. Clicks in the add view and the
 * streaming view go out through the InvitationViewListener, while the left view's button goes
 * straight back to waiting. The kick flag lets the subscriber's destroy choose between resetting
 * the slot and showing the left view.
 */
package com.galtavik.cordova.invitation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.opentok.android.Subscriber;
import com.evnomex.videoconsulta.utils.ui.invitation.InvitationStatusView;
import com.evnomex.videoconsulta.utils.video.Constants;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class InvitationView {

    /**
     * Set by the manager when a stream is attached; sent along with kick clicks.
     */
    private Subscriber subscriber;
    /**
     * Starts at ADD_INVITATION, so the first manageViews draws the add button.
     */
    private Constants.INVITATION_STATUS currentStatus = Constants.INVITATION_STATUS.ADD_INVITATION;
    private final InvitationPosition invitationPosition;
    /**
     * The subscriber's video view from changeToStreamingView, read only while the streaming view
     * is built.
     */
    private View streamingView;
    /**
     * Set by a kick click and cleared by changeToInitStatus.
     */
    private boolean isKickedOut = false;
    private final CordovaInterface cordova;
    private final CordovaWebView webView;
    /**
     * The view now placed in the parent; null until the first manageViews.
     */
    private View currentView;
    private final InvitationViewListener invitationListener;

    public InvitationView(CordovaInterface cordova, CordovaWebView webView, InvitationPosition invitationPosition, InvitationViewListener invitationListener){
        this.cordova = cordova;
        this.webView = webView;
        this.invitationPosition = invitationPosition;
        this.invitationListener = invitationListener;
    }

    public void setSubscriber(Subscriber subscriber){
        this.subscriber = subscriber;
    }

    public Subscriber getSubscriber(){
        return this.subscriber;
    }

    /**
     * The default branch covers ADD_INVITATION and any other status. Copying the visibility keeps
     * a hidden slot hidden across a status change: after setVisibility(GONE), a new waiting view
     * also starts GONE.
     */
    public void manageViews() {
        View view;
        switch (currentStatus) {
            case WAITING:
                view = generateWaitingParticipantView();
                break;
            case LEFT:
                view = generateInvitedLeftView();
                break;
            case STREAMING:
                view = generateInvitedStreamView();
                break;
            case ADD_INVITATION:
            default:
                view = generateAddParticipantView();
                break;
        }
        if(view != null) {
            invitationPosition.placeView(view);
            if(currentView != null) {
                view.setVisibility(currentView.getVisibility());
            }
        }
        switchViews(currentView, view);
        // Updated at once while the swap runs later on the UI thread, so the next swap removes
        // this view even if it is not attached yet.
        currentView = view;

    }

    public boolean isReadyForReceiveStream(){
        return currentStatus == Constants.INVITATION_STATUS.WAITING;
    }

    public Constants.INVITATION_STATUS getCurrentStatus(){
        return currentStatus;
    }

    /**
     * Clears the kick flag so the next invited participant starts unkicked.
     */
    public void changeToInitStatus(){
        this.isKickedOut = false;
        currentStatus = Constants.INVITATION_STATUS.ADD_INVITATION;
        manageViews();
    }

    public void changeToWaitingStatus(){
        currentStatus = Constants.INVITATION_STATUS.WAITING;
        manageViews();
    }

    public void changeToStreamingView(View view){
        streamingView = view;
        currentStatus = Constants.INVITATION_STATUS.STREAMING;
        manageViews();
    }

    public void changeToLeftView(){
        currentStatus = Constants.INVITATION_STATUS.LEFT;
        manageViews();
    }

    /**
     * Needs currentView to exist, so manageViews must have run first.
     */
    public void setVisibility(int visibility) {
        cordova.getActivity().runOnUiThread(() -> currentView.setVisibility(visibility));
    }

    /**
     * Removing and re-adding the view puts it last among the parent's children, so it draws over
     * siblings added after it.
     */
    public void reDrawView() {
        cordova.getActivity().runOnUiThread(() -> {
            ((ViewGroup) webView.getView().getParent()).removeView(currentView);
            ((ViewGroup) webView.getView().getParent()).addView(currentView);
        });
    }

    /**
     * The parent is read on the calling thread, and only the removal is posted to the UI thread.
     */
    public void destroy() {
        ViewGroup webParent = (ViewGroup) webView.getView().getParent();
        cordova.getActivity().runOnUiThread(() -> webParent.removeView(currentView));
    }

    public boolean isKickedOut(){
        return this.isKickedOut;
    }

    /**
     * This View appears when no invitation is present. It's a simple button to ask invitation.
     * @return The view to draw
     */
    private View generateAddParticipantView(){
        return InvitationStatusView.generateViewByStatus(cordova.getActivity(), Constants.INVITATION_STATUS.ADD_INVITATION, invitationPosition.getLocalParticipantWidth(), invitationPosition.getLocalParticipantHeight(), new InvitationStatusView.LayoutActionListener() {
            @Override
            public void onActionPerformed() {
                onAddInvitationClicked();
                //Emit event to the plugin
            }
        });
    }

    /**
     * This View appears when the invitation has asked and it's waiting for other participant interaction
     * @return The view to draw
     */
    private View generateWaitingParticipantView(){
        return InvitationStatusView.generateViewByStatus(cordova.getActivity(), Constants.INVITATION_STATUS.WAITING, invitationPosition.getLocalParticipantWidth(), invitationPosition.getLocalParticipantHeight(), null);
    }

    /**
     * This views appears when the invitation has left the session
     * @return The view to draw
     */
    private View generateInvitedLeftView(){
        return InvitationStatusView.generateViewByStatus(cordova.getActivity(), Constants.INVITATION_STATUS.LEFT, invitationPosition.getLocalParticipantWidth(), invitationPosition.getLocalParticipantHeight(),new InvitationStatusView.LayoutActionListener() {
            @Override
            public void onActionPerformed() {
                // Skips the listener and goes straight to waiting, so createSubscriber can attach
                // a new stream to this slot.
                currentStatus = Constants.INVITATION_STATUS.WAITING;
                manageViews();//The current view is removed and the waiting one is added
            }
        });
    }

    /**
     * This view is used to show the participant who is invited. It will be streaming it's own view and contain
     * an interactive view to kick the invited participant out.
     * @return The view to draw
     */
    private View generateInvitedStreamView(){
        // The cast needs the status view for STREAMING to be a ViewGroup.
        ViewGroup containerParentView = (ViewGroup) InvitationStatusView.generateViewByStatus(cordova.getActivity(), Constants.INVITATION_STATUS.STREAMING, invitationPosition.getLocalParticipantWidth(), invitationPosition.getLocalParticipantHeight(), new InvitationStatusView.LayoutActionListener() {
            @Override
            public void onActionPerformed() {
                onKickInvitationClicked();
            }
        });

        FrameLayout containerStreamingView = new FrameLayout(cordova.getActivity());
        // LinearLayout parameters with weight 1 let the stream take the room the status view's
        // other children leave, when that view is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;

        containerStreamingView.setLayoutParams(params);

        cordova.getActivity().runOnUiThread(() -> {
            containerStreamingView.addView(streamingView);
            // Index 0 puts the stream ahead of the status view's own children, such as the kick
            // control.
            containerParentView.addView(containerStreamingView, 0);
        });

        return containerParentView;
    }

    private void onAddInvitationClicked(){
        invitationListener.onInvitationAddedClicked();
    }

    private void onKickInvitationClicked(){
        // Set before the listener is told, so a destroy that follows the kick resets the slot
        // instead of showing the left view.
        this.isKickedOut = true;
        invitationListener.onInvitationKickClicked(subscriber);
    }

    private void switchViews(View oldView, View newView) {
        ViewGroup webParent = (ViewGroup) webView.getView().getParent();
        cordova.getActivity().runOnUiThread(() -> {
            // Remove the old view and add the new one last, so it is drawn over the other views
            if(oldView != null) {
                webParent.removeView(oldView);
            }
            if(newView != null) {
                webParent.addView(newView);
                // Applies the size, margins and elevation again once the view is attached.
                invitationPosition.placeView(newView);
            }
        });
    }
}
