/*
 * Cordova plugin whose "check" action, when asked about WRITE_EXTERNAL_STORAGE, requests storage
 * and camera permission together if either is missing. It then resolves the callback at once
 * without waiting for the user's answer.
 */
package com.meldalin.mobile.plugins;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meldalin.mobile.CordovaApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Permission extends CordovaPlugin {
    @Override
    public final boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        CordovaApp cordovaApp = (CordovaApp) this.cordova.getActivity();
        if (action.equals("check")) {
            // Only the first argument is read; any other name skips the check but still reports
            // success below.
            if ("WRITE_EXTERNAL_STORAGE".equals((String) args.get(0))) {
                int writePermission = ContextCompat.checkSelfPermission(cordovaApp, "android.permission.WRITE_EXTERNAL_STORAGE");
                // Both are checked so that a missing camera grant alone still triggers the paired
                // request.
                int cameraPermission = ContextCompat.checkSelfPermission(cordovaApp, "android.permission.CAMERA");

                // If we don't have permission, then request it
                if (writePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    // Request WRITE_EXTERNAL_STORAGE and CAMERA
                    ActivityCompat.requestPermissions(cordovaApp, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                }
            }
            // Success is sent even when a request dialog was just shown, so it says nothing about
            // the grant.
            callbackContext.success();
            return true;
        }

        // Any other action is reported to the caller as invalid.
        return false;
    }
}
