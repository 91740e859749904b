/*
 * Contract for a plugin action handler taking Cordova arguments and a callback.
 */
package org.apache.cordova.twiliosanitas;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public interface ExecutorInterface {

    boolean execute(JSONArray args, CallbackContext callbackContext);
}
