/*
 * Cordova plugin whose "suggestionCacheNeedsUpdate" action asks the hosting activity to refresh
 * its share suggestions; no result is sent back through the callback context.
 */
package com.meldalin.mobile.plugins;

import com.meldalin.mobile.CordovaApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class ShareSuggestions extends CordovaPlugin {
    @Override
    public final boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) {
        // The cast requires the plugin to run inside CordovaApp; any other activity throws
        // ClassCastException.
        CordovaApp cordovaApp = (CordovaApp) this.cordova.getActivity();
    
        if ("suggestionCacheNeedsUpdate".equals(action)) {
            cordovaApp.refreshShareSuggestions();
            
            return true;
        }
        
        return false;
    }

    @Override
    public final void initialize(CordovaInterface cordovaInterface, CordovaWebView cordovaWebView) {
        // Only delegates to the base setup.
        super.initialize(cordovaInterface, cordovaWebView);
    }
}
