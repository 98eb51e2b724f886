/*
 * Runnable that carries a PushPlugin, a CallbackContext and a JSONArray of arguments and, when
 * run, passes all three to one of eight static PushPlugin methods chosen by kind. The
 * three-argument constructor fixes kind at 1, so an action built with it always runs PushPlugin.k.
 * The two four-argument constructors take kind explicitly and differ only in parameter order.
 */
package app.push;

import com.adobe.phonegap.push.PushPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public final class PushPluginAction implements Runnable {
    public final int kind;
    public final JSONArray args;
    public final CallbackContext callbackContext;
    public final PushPlugin plugin;

    public PushPluginAction(final PushPlugin plugin, final CallbackContext callbackContext, final JSONArray args) {
        this.kind = 1;
        this.args = args;
        this.callbackContext = callbackContext;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        // kind selects which plugin action runs
        switch (this.kind) {
            case 0:
                PushPlugin.j(this.plugin, this.callbackContext, this.args);
                return;
            case 1:
                PushPlugin.k(this.plugin, this.callbackContext, this.args);
                return;
            case 2:
                PushPlugin.d(this.plugin, this.callbackContext, this.args);
                return;
            case 3:
                PushPlugin.g(this.plugin, this.callbackContext, this.args);
                return;
            case 4:
                PushPlugin.b(this.plugin, this.callbackContext, this.args);
                return;
            case 5:
                PushPlugin.e(this.plugin, this.callbackContext, this.args);
                return;
            case 6:
                PushPlugin.l(this.plugin, this.callbackContext, this.args);
                return;
            // Any kind outside 0 to 6, negative values included, runs PushPlugin.f.
            default:
                PushPlugin.f(this.plugin, this.callbackContext, this.args);
                return;
        }
    }

    public PushPluginAction(final PushPlugin plugin, final JSONArray args, final CallbackContext callbackContext, final int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.args = args;
        this.callbackContext = callbackContext;
    }

    /**
     * Fills the same fields as the other four-argument constructor, with args and plugin swapped
     * in the parameter list.
     */
    public PushPluginAction(final JSONArray args, final PushPlugin plugin, final CallbackContext callbackContext, final int kind) {
        this.kind = kind;
        this.args = args;
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }
}
