/*
 * A subscriber that shows its stream inside an InvitationView slot rather than in its own layout.
 * On destroy it returns the slot to the add state after a kick, or to the left view otherwise.
 */
package com.galtavik.cordova.invitation;

import android.util.Log;
import android.view.View;

import com.opentok.android.Stream;
import com.galtavik.cordova.OpentokSubscriber;
import com.galtavik.cordova.SubscriberListener;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class OpentokInvitedSubscriber extends OpentokSubscriber {

    public static final String TAG = "OpentokInvitedSubscriber";
    private final InvitationView invitationView;

    public OpentokInvitedSubscriber(CordovaInterface cordova, CordovaWebView webView, JSONArray properties, Stream stream, SubscriberListener listener, InvitationView invitationView){
        super(cordova, webView, properties, stream, listener);
        this.invitationView = invitationView;
    }

    @Override
    public void show(){
        View subscriberView = getSubscriber().getView();
        invitationView.changeToStreamingView(subscriberView);
    }

    @Override
    public void updateView(){
        Log.i(TAG, "Update view not supported for invited subscriber");
    }

    @Override
    public void destroy(){
        subscriber.destroy();
        if(invitationView.isKickedOut()){
            invitationView.changeToInitStatus();
        }else {
            invitationView.changeToLeftView();
        }
    }
}
