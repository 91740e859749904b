/*
 * Declares one action handler taking Cordova call arguments and a callback context.
 */
package com.galtavik.cordova;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public interface ExecutorInterface {
    boolean execute(JSONArray args, CallbackContext cbc);
}
