/*
 * Cordova plugin that ignores the action name, copies the first argument to the system clipboard
 * as plain text and returns true.
 */
package com.meldalin.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Pasteboard extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("Cordova", "===> Pasteboard <===, action:" + action + " args: " + args.toString());
        ClipboardManager clipboard = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // With an empty args array, get(0) throws JSONException, which leaves execute before the
        // clipboard is touched.
        ClipData clip = ClipData.newPlainText("text label", args.get(0).toString());
        clipboard.setPrimaryClip(clip);

        return true;
    }
}
