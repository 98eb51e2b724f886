/*
 * Cordova plugin with one action, check: for the name WRITE_EXTERNAL_STORAGE it asks the user for
 * that permission when it is not yet granted.
 */
package com.meldalin.mobile;

import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Permission extends CordovaPlugin
{
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        // The hosting activity must be CordovaApp; otherwise this cast throws ClassCastException
        // for every action.
        CordovaApp _this = (CordovaApp) cordova.getActivity();
        if (action.equals("check"))
        {
            String perm = (String) args.get(0);
            if ("WRITE_EXTERNAL_STORAGE".equals(perm))
            {
                int permissionCheck = ContextCompat.checkSelfPermission(_this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                {
                    // requestPermissions returns at once, and the user's answer reaches the
                    // activity later under request code 1.
                    ActivityCompat.requestPermissions(_this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
            // Success is sent right away for any permission name, before the user answers and
            // whatever the answer is.
            callbackContext.success();
            return true;
        }
        // Cordova reports a false return to the caller as an invalid action.
        return false;
    }

}
