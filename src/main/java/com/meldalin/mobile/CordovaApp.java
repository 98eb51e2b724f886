/*
 * Runs the web app in Cordova's WebView and gives its plugins native actions: reloading the start
 * page, clearing notifications, opening quick add links, refreshing quick add's suggestions and
 * Google sign-in. A VIEW intent whose URL starts with the launch URL opens that page instead of
 * the start page, both at creation and when a new intent reaches the running activity. Sign-in
 * takes two calls: a plugin first stores its callback and then starts sign-in. onActivityResult
 * then answers that callback and drops it. Suggestions are fetched on a background scheduler and
 * saved as JSON in the QuickAdd preferences.
 */
package com.meldalin.mobile;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.meldalin.Project;
import app.network.meldalin.TaskListLoader;
import app.schedulers.SchedulerRegistry;
import app.util.AppHelpers;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the web app named in config.xml, and serves its plugins the native parts they call.
 */
public class CordovaApp extends CordovaActivity {
    /**
     * Marks sign-in results in onActivityResult; every other request code goes to Cordova.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * The plugin callback waiting for sign-in; null when none is waiting.
     */
    private CallbackContext signInCallbackContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launchUrl is set by CordovaActivity.onCreate, so it is read only after super.
        loadUrl(isAppLink(getIntent()) ? getIntent().getDataString() : launchUrl);
    }

    /**
     * With launchMode singleTop, a widget link reaches the open app here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest link rather than the one that
        // started the activity.
        setIntent(intent);
        if (isAppLink(intent)) {
            loadUrl(intent.getDataString());
        }
    }

    /**
     * A VIEW intent into the web app, such as a widget's link to a task. Any other start shows
     * the start page.
     */
    private boolean isAppLink(Intent intent) {
        String url = intent.getDataString();
        // The null check refuses a VIEW intent with no data. The prefix check keeps any URL
        // outside the web app from being loaded into the WebView.
        return Intent.ACTION_VIEW.equals(intent.getAction()) && url != null && url.startsWith(launchUrl);
    }

    /**
     * Plugins run off the UI thread, so the load is posted to it.
     */
    public void reloadPage() {
        runOnUiThread(() -> loadUrl(launchUrl));
    }

    public void clearNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    public void addQuickAddItem(String url) {
        // Some activity must handle the URL, or startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Rebuilds quick add's suggestion cache from the server's projects and contexts, one parameter
     * each.
     */
    public void refreshShareSuggestions() {
        String token = getSharedPreferences("Settings", MODE_PRIVATE).getString("apiToken", "<error>");
        // Both loads run in one callable on the registry's scheduler, projects first and then
        // contexts. If either throws, nothing is saved and the error is reported. Results come
        // back on the main thread, where the preference write and any toast happen.
        Maybe.fromCallable(() -> new JSONArray()
                        .put(suggestionParameter("projects", getString(R.string.suggestions_projects), (List<Project>) new TaskListLoader(this, 5, token).call()))
                        .put(suggestionParameter("contexts", getString(R.string.suggestions_contexts), (List<Project>) new TaskListLoader(this, 6, token).call()))
                        .toString())
                .subscribeOn(SchedulerRegistry.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> getSharedPreferences("QuickAdd", MODE_PRIVATE).edit().putString("savedSuggestions", json).apply(),
                        error -> AppHelpers.reportError(this, error));
    }

    /**
     * Builds one parameter in the JSON shape quick add reads. Example: two projects give
     * {"id":"projects","label":...,"suggestions":[{id,label,icon,icon_color},{...}]}, and an empty
     * list gives an empty suggestions array. JSONObject.put with a null value drops the key, so a
     * project without a colour has no icon_color.
     */
    private static JSONObject suggestionParameter(String id, String label, List<Project> items) throws JSONException {
        JSONArray suggestions = new JSONArray();
        for (Project item : items) {
            suggestions.put(new JSONObject().put("id", item.getId()).put("label", item.getName())
                    .put("icon", item.getIcon()).put("icon_color", item.getColor()));
        }
        return new JSONObject().put("id", id).put("label", label).put("suggestions", suggestions);
    }

    /**
     * Answered once, when sign-in finishes.
     */
    public void setSignInCallbackContext(CallbackContext callbackContext) {
        this.signInCallbackContext = callbackContext;
    }

    public void startGoogleSignIn() {
        // requestEmail makes the email available for the fallback answer below.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other requests, and results that arrive with no callback waiting, go to Cordova so its
        // plugins still get their own results.
        if (requestCode != RC_SIGN_IN || signInCallbackContext == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        CallbackContext callbackContext = signInCallbackContext;
        // Cleared before answering, so each callback is answered once even if another sign-in
        // result arrives.
        signInCallbackContext = null;
        try {
            // getResult rethrows a failed or cancelled sign-in as ApiException.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class);
            // Answers with the ID token when the account has one, otherwise with the email.
            callbackContext.success(account.getIdToken() != null ? account.getIdToken() : account.getEmail());
        } catch (ApiException e) {
            callbackContext.error(e.getMessage());
        }
    }
}
