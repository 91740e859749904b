/*
 * Bridges JavaScript and a native video-call screen. The "open" action stores its callback as the
 * shared callback, starts EvnomexVideoCallActivity, registers a broadcast receiver once and
 * reports an "open" event while keeping the callback alive. The "event" action re-sends a JSON
 * object as an in-app broadcast, and the receiver forwards any such broadcast to the shared
 * callback as a type/data event. When the launched activity returns, a final "close" event is sent
 * and the shared callback is released.
 */
package com.evnomex.plugins;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvnomexVideoCallPlugin extends CordovaPlugin{

    /* Constants */
    protected static final String LOG_TAG = "EvnomexVideoCallPlugin";
    private static final String OPEN_EVENT = "open";
    private static final String CLOSE_EVENT = "close";
    /**
     * Intent extra key under which an event travels as a JSON string.
     */
    private static final String BROADCAST_EVENT = "BROADCAST_EVENT";
    /**
     * Broadcast action used both to send events and to filter what the receiver accepts.
     */
    private static final String BROADCAST_INTENT = "BROADCAST_INTENT";
    /**
     * Callback of the latest "open" call; every event goes here until the close event clears it.
     */
    private CallbackContext sharedCallback;
    /**
     * Created lazily on the first open and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals(OPEN_EVENT)) {
            this.sharedCallback = callbackContext;
            open(callbackContext);
        }else if(action.equals(CLOSE_EVENT)) {
            close(callbackContext);
        } else if(action.equals("event") && args.length() > 0){
            try {
                sendBroadCastEvent(args.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void open(final CallbackContext callbackContext) {
        try{
            // The launch runs asynchronously, so the open event below can reach JavaScript before
            // the activity is shown.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(cordova.getActivity(), EvnomexVideoCallActivity.class);
                    // Request code 0 is not checked in onActivityResult; any returning activity
                    // triggers the close event.
                    cordova.startActivityForResult(EvnomexVideoCallPlugin.this, intent, 0);
                    cordova.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            // The receiver is registered before the open event is sent, so broadcasts arriving
            // after open are forwarded to JavaScript. Later opens reuse it.
            setupBroadcastReceiver();
            sendEvent(createEvent(OPEN_EVENT, null), true, PluginResult.Status.OK);
        }catch (Exception e){
            LOG.d(LOG_TAG, "Error opening plugin: " + e.getMessage());
        }
    }

    private void close(final CallbackContext callbackContext){
        try {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().finish();
                }
            });
            // OK is reported right away, before the queued finish() has necessarily run.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        } catch (Exception e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
        }
    }

    private void setupBroadcastReceiver() {
        if (broadcastReceiver != null) {
            return;
        }
        broadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent broadCastEvent) {
                try {
                    JSONObject jsonEvent = new JSONObject(broadCastEvent.getStringExtra(BROADCAST_EVENT));
                    // A missing "type" throws JSONException, so the broadcast is dropped.
                    String eventName = jsonEvent.getString("type");
                    // Null when "data" is absent or not an object; put then leaves no "data" key,
                    // so {"type":"mute"} is forwarded unchanged.
                    JSONObject eventData = jsonEvent.optJSONObject("data");
                    JSONObject event = createEvent(eventName, eventData);
                    sendEvent(event, true, PluginResult.Status.OK);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter broadcastFilter = new IntentFilter(BROADCAST_INTENT);
        Activity context = cordova.getActivity();
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering to this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, broadcastFilter);
        }
    }
    private void sendBroadCastEvent(JSONObject broadCastEvent){
        Intent broadcastIntent = new Intent(BROADCAST_INTENT);
        broadcastIntent.putExtra(BROADCAST_EVENT, broadCastEvent.toString());
        // Restricting to this package also means the plugin's own receiver hears the event once
        // open has registered it, echoing it back to JavaScript.
        broadcastIntent.setPackage(cordova.getActivity().getPackageName());
        cordova.getActivity().sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            cordova.getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Sending with keepCallback false ends the JavaScript callback; later broadcasts are
        // dropped until the next open.
        sendEvent(createEvent(CLOSE_EVENT, null), false, PluginResult.Status.OK);
    }

    private JSONObject createEvent(String eventName, JSONObject eventData){
        // Returns null if building fails; sendEvent then skips the event.
        JSONObject event = null;
        try{
            event = new JSONObject();
            event.put("type", eventName);
            event.put("data", eventData);
        }catch (JSONException e){
            LOG.d(LOG_TAG, "Error creating event");
        }
        return event;
    }

    private void sendEvent(final JSONObject event, boolean keepCallBack, PluginResult.Status status){

        // Does nothing before the first open or after the close event.
        if(event != null && sharedCallback != null) {
            PluginResult pluginResult = new PluginResult(status, event);
            pluginResult.setKeepCallback(keepCallBack);
            sharedCallback.sendPluginResult(pluginResult);
            if (!keepCallBack)
                sharedCallback = null;
        }
    }

}
