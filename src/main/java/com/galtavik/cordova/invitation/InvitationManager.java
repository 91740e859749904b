/*
 * Manages the invitation slot shown next to the local participant. initialize measures the web
 * view's parent, builds one InvitationPosition from it and creates a single InvitationView.
 * invitationRequested moves a slot from the add state to waiting, and createSubscriber then
 * attaches an incoming stream to a waiting slot, so the two calls must come in that order. Clicks
 * inside a slot reach the outer listener through ViewEventsHandler, while SubscriberEventsHandler
 * leaves every subscriber event empty. setVisibility, reDrawView and destroy pass the call on to
 * every slot.
 */
package com.galtavik.cordova.invitation;

import android.view.ViewGroup;

import com.opentok.android.OpentokError;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.evnomex.videoconsulta.utils.video.Constants;
import com.galtavik.cordova.SubscriberListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class InvitationManager {

    /**
     * Receives invitation requests and kick-outs that ViewEventsHandler forwards from clicks in
     * the slot.
     */
    private final InvitationManagerListener listener;
    /**
     * Holds at most one view, because addViews returns early once the list is not empty.
     */
    private final List<InvitationView> invitationViewList = new ArrayList<>();
    private final CordovaInterface cordova;
    private final CordovaWebView webView;
    /**
     * Null until initialize runs; addViews passes it to the view, so the view's size, margins and
     * elevation come from here.
     */
    private InvitationPosition invitationPosition;

    public InvitationManager(CordovaInterface cordova, CordovaWebView webView, InvitationManagerListener listener) {
        this.cordova = cordova;
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Must run before the other public calls. The position has to exist before addViews builds a
     * view from it. Calling initialize again rebuilds the position but adds no second view.
     */
    public void initialize(int localParticipantWidth, int localParticipantHeight, int marginSides, int marginTopBottom, float zIndex){
        createPositionManager(localParticipantWidth, localParticipantHeight, marginSides, marginTopBottom, zIndex);

        addViews();
    }

    /**
     * Does nothing when no slot is in ADD_INVITATION, for example when the only slot is already
     * waiting or streaming.
     */
    public void invitationRequested(){
        InvitationView availableSlotView = findFirstAddView();
        if(availableSlotView == null){
            return;
        }
        availableSlotView.changeToWaitingStatus();
    }

    /**
     * Returns null when no slot is waiting, so callers must handle null. The chosen view keeps the
     * Subscriber, so a later kick click can report which subscriber to remove.
     */
    public OpentokInvitedSubscriber createSubscriber(JSONArray participantProperties, Stream stream) {
        InvitationView readyView = findFirstWaitingView();
        if(readyView == null){
            return null;
        }

        OpentokInvitedSubscriber subscriber = new OpentokInvitedSubscriber(cordova, webView, participantProperties, stream, new SubscriberEventsHandler(), readyView);
        readyView.setSubscriber(subscriber.getSubscriber());
        return subscriber;
    }

    public void setVisibility(int visibility) {
        for (InvitationView invitationView: invitationViewList) {
            invitationView.setVisibility(visibility);
        }
    }

    public void reDrawView() {
        for (InvitationView invitationView: invitationViewList) {
            invitationView.reDrawView();
        }
    }

    /**
     * Each view posts its removal to the UI thread, but the list is cleared at once, so later
     * calls on this manager reach no view.
     */
    public void destroy() {
        for (InvitationView invitationView: invitationViewList) {
            invitationView.destroy();
        }

        invitationViewList.clear();
    }

    private void createPositionManager(int localParticipantWidth, int localParticipantHeight, int marginSides, int marginTopBottom, float zIndex){
        ViewGroup parentView = (ViewGroup) webView.getView().getParent();
        // getWidth and getHeight return the parent's last laid-out size rather than the measured
        // size, so the parent needs to have been laid out before initialize.
        parentView.measure(0,0);
        this.invitationPosition = new InvitationPosition(parentView.getWidth(), parentView.getHeight());
        this.invitationPosition.setLocalStreamSizes(localParticipantWidth, localParticipantHeight);
        this.invitationPosition.setMargins(marginSides, marginTopBottom);
        this.invitationPosition.setZindex(zIndex);
    }

    private void addViews(){
        //The current implementation is only for one invitation, so any subsequent call is ignored.
        if(invitationViewList.size() >= 1){
            return;
        }

        InvitationView invitationView = new InvitationView(cordova, webView, this.invitationPosition, new ViewEventsHandler());
        invitationView.manageViews();
        invitationViewList.add(invitationView);
    }

    /**
     * A view counts as waiting when isReadyForReceiveStream is true, that is, when its status is
     * WAITING.
     */
    private InvitationView findFirstWaitingView(){
        for(InvitationView invitationView : invitationViewList){
            if(invitationView.isReadyForReceiveStream()){
                return invitationView;
            }
        }
        return null;
    }

    private InvitationView findFirstAddView(){
        for(InvitationView invitationView : invitationViewList){
            if(invitationView.getCurrentStatus() == Constants.INVITATION_STATUS.ADD_INVITATION){
                return invitationView;
            }
        }
        return null;
    }

    /**
     * Passes view clicks unchanged to the manager's listener, together with the slot's Subscriber
     * on a kick.
     */
    public class ViewEventsHandler implements InvitationViewListener{

        @Override
        public void onInvitationAddedClicked() {
            listener.onInvitationRequest();
        }

        @Override
        public void onInvitationKickClicked(Subscriber subscriber) {
            listener.onInvitationKickedOut(subscriber);
        }
    }

    /**
     * Given to every invited subscriber. Each callback is empty, so subscriber events cause no
     * action in the invitation code.
     */
    public class SubscriberEventsHandler implements SubscriberListener {

        public SubscriberEventsHandler(){
        }

        @Override
        public void onConnected(SubscriberKit subscriberKit) {

        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {

        }

        @Override
        public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {

        }

        @Override
        public void onAudioLevelUpdated(SubscriberKit subscriberKit, float audioLevel) {

        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String reason) {

        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String reason) {

        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {

        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

        }

        @Override
        public void onNetworkQuality(Constants.QUALITY quality) {

        }

        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {

        }
    }
}
