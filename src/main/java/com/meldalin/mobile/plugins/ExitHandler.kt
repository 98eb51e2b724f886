/*
 * Handles only the "exit" action, which moves the app's task to the background instead of
 * finishing it; any other action returns false, so Cordova treats it as unknown.
 */
package com.meldalin.mobile.plugins

import com.meldalin.mobile.CordovaApp
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.CordovaPlugin

class ExitHandler : CordovaPlugin() {

    override fun execute(action: String, args: CordovaArgs, callbackContext: CallbackContext): Boolean {
        val activity = cordova.activity as CordovaApp
        if (action == "exit") {
            activity.moveTaskToBack(true)
            return true
        }

        return false
    }
}
