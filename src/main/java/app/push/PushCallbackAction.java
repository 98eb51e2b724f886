/*
 * Runnable that carries a PushPlugin and a CallbackContext and, when run, hands both to one of
 * four static PushPlugin methods chosen by kind. The two constructors store the same three fields
 * and differ only in parameter order.
 */
package app.push;

import com.adobe.phonegap.push.PushPlugin;

import org.apache.cordova.CallbackContext;

public final class PushCallbackAction implements Runnable {
    public final int kind;
    public final PushPlugin plugin;
    public final CallbackContext callbackContext;

    public PushCallbackAction(final PushPlugin plugin, final CallbackContext callbackContext, final int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    @Override
    public final void run() {
        // kind selects which plugin action runs
        switch (this.kind) {
            case 0:
                PushPlugin.i(this.plugin, this.callbackContext);
                return;
            case 1:
                PushPlugin.a(this.plugin, this.callbackContext);
                return;
            case 2:
                PushPlugin.h(this.plugin, this.callbackContext);
                return;
            // Any kind other than 0, 1 or 2, negative values included, runs PushPlugin.c.
            default:
                PushPlugin.c(this.plugin, this.callbackContext);
                return;
        }
    }

    public PushCallbackAction(final CallbackContext callbackContext, final PushPlugin plugin, final int kind) {
        this.kind = kind;
        this.callbackContext = callbackContext;
        this.plugin = plugin;
    }
}
