/*
 * The constructor must run first: it takes the WebView with id 100 and gets the bridge secret from
 * a gap_init prompt, and every later exec() and poll() prompt carries that secret. exec() then
 * adds whatever poll() collects after its Host.await call.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.meldalin.mobile.CordovaApp;

import org.json.JSONArray;

/**
 * The web app's side of Cordova's bridge: calls go through the WebView's prompt hook, as the
 * JavaScript's exec() sends them, and answers come back as Cordova's encoded messages.
 */
public final class WebApp {
    private final WebView webView;
    private final int secret;

    public WebApp(CordovaApp app) {
        webView = app.findViewById(100);
        // Integer.parseInt throws NumberFormatException if the init prompt answers null or
        // anything but an integer, so construction fails here.
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    public String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Runs a plugin action; the answer holds the messages sent back so far. */
    public String exec(String service, String action, String args) {
        String answer = prompt(args, "gap:" + new JSONArray().put(secret).put(service).put(action).put("cb"));
        Host.await(() -> true);
        return answer + poll();
    }

    /** Messages sent back after the call returned. */
    public String poll() {
        String messages = prompt("0", "gap_poll:" + secret);
        // A null answer becomes "" so that exec() never appends the text "null".
        return messages == null ? "" : messages;
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(done -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://app.meldalin.com/", message, defaultValue, result);
        return result.getStringResult();
    }
}
