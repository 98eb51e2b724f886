/*
 * Cordova plugin whose "signIn" action gives its callback context to the hosting activity and
 * starts sign-in there, so the activity can report the result to the web side later.
 */
package com.meldalin.mobile.plugins;

import com.meldalin.mobile.CordovaApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class GoogleSignIn extends CordovaPlugin {
    @Override
    public final boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) {
        final CordovaApp cordovaApp = (CordovaApp) this.cordova.getActivity();

        if ("signIn".equals(action)) {
            cordovaApp.setSignInCallbackContext(callbackContext);
            cordovaApp.startGoogleSignIn();

            return true;
        }

        // Any other action returns false, which Cordova reports as invalid.
        return false;
    }
}
