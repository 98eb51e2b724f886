/*
 * Calls each Cordova plugin through WebApp.exec with a service name, an action and JSON-array
 * arguments, then checks the effect on the "Settings" preferences, notifications, started
 * activities, the clipboard and the loaded URL. setUp starts the host, builds a fresh CordovaApp
 * and keeps its settings, and tearDown destroys the activity. Effects that arrive later are waited
 * for with Host.await. Replies to JavaScript are checked as substrings of the text returned by
 * exec or by webApp.poll().
 */
package com.meldalin.mobile.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.meldalin.mobile.CordovaApp;
import com.meldalin.mobile.R;
import com.meldalin.mobile.quickadd.add.QuickAddActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import support.Host;
import support.WebApp;

/** Each plugin called by its config.xml name, as the web app's JavaScript calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private ActivityController<CordovaApp> controller;
    private CordovaApp app;
    private WebApp webApp;
    /**
     * The preferences in which the plugins keep apiToken, inboxId and the quickadd flag, as the
     * tests below read them.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        Host.start(null);
        controller = Robolectric.buildActivity(CordovaApp.class).setup();
        app = controller.get();
        webApp = new WebApp(app);
        settings = app.getSharedPreferences("Settings", 0);
    }

    /** The app closes, as on a device, which stops Cordova's page-load timeouts before later tests. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    private ShadowNotificationManager notifications() {
        // Reading the notification manager through its shadow lets tests look up posted
        // notifications by id and count them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void saveStoresTheTokenAndInboxThenReloads() {
        // Quick add is turned on beforehand so that a successful save posts the quick-add
        // notification.
        settings.edit().putBoolean("quickadd", true).apply();
        // A page other than the start page is loaded, so the reload after saving shows up as a
        // change of URL.
        app.loadUrl("https://app.meldalin.com/#login");
        webApp.exec("APIKeyStorage", "save", "[\"token-1\"]");
        assertEquals("token-1", settings.getString("apiToken", null));
        // The inbox id is written later than the token, so the test waits for it instead of
        // reading it at once.
        Host.await(() -> "p1".equals(settings.getString("inboxId", null)));
        // Notification 0's content intent must open QuickAddActivity.
        Intent quickAdd = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
        assertEquals(QuickAddActivity.class.getName(), quickAdd.getComponent().getClassName());
        assertEquals("https://app.meldalin.com/", webApp.loadedUrl());
    }

    @Test
    public void aSaveWhoseListHasNoInboxKeepsTheStoredOne() throws Exception {
        settings.edit().putString("inboxId", "old").apply();
        webApp.exec("APIKeyStorage", "save", "[\"not-the-token\"]");
        // Sleeping and then waiting gives background work time to finish, so a late overwrite of
        // inboxId would be caught.
        Thread.sleep(300);
        Host.await(() -> true);
        assertEquals("old", settings.getString("inboxId", null));
        // With no inbox found, no notification is posted under id 0.
        assertNull(notifications().getNotification(0));
    }

    @Test
    public void removeLogsOut() {
        settings.edit().putString("apiToken", "token-1").putString("inboxId", "p1").apply();
        app.getSharedPreferences("quick_add", 0).edit().putString("qa_title", "Draft").apply();
        // The quick-add notification is turned on first so that remove has something to cancel.
        webApp.exec("APIKeyStorage", "quickadd", "[true]");
        app.loadUrl("https://app.meldalin.com/#settings");
        // remove clears the token and the inbox id, empties the quick_add draft, cancels every
        // notification and reloads the start page.
        webApp.exec("APIKeyStorage", "remove", "[]");
        assertFalse(settings.contains("apiToken"));
        assertFalse(settings.contains("inboxId"));
        assertTrue(app.getSharedPreferences("quick_add", 0).getAll().isEmpty());
        assertEquals(0, notifications().size());
        assertEquals("https://app.meldalin.com/", webApp.loadedUrl());
    }

    @Test
    public void quickAddSwitchesItsNotificationAndAnswersItsState() {
        // With no arguments the action only reports its state; the reply ends in n0 while the
        // notification is off and n1 while it is on.
        assertTrue(webApp.exec("APIKeyStorage", "quickadd", "[]").contains("S01 cb n0"));
        webApp.exec("APIKeyStorage", "quickadd", "[true]");
        assertEquals(1, notifications().size());
        assertTrue(webApp.exec("APIKeyStorage", "quickadd", "[]").contains("S01 cb n1"));
        webApp.exec("APIKeyStorage", "quickadd", "[false]");
        assertEquals(0, notifications().size());
        assertTrue(webApp.exec("APIKeyStorage", "quickadd", "[]").contains("S01 cb n0"));
    }

    @Test
    public void chromeTabOpensEachStringAndSkipsTheRest() {
        // The non-string 5 is skipped, and each string gets its own VIEW intent. As asserted, the
        // shadow returns the later one, b, first.
        webApp.exec("APIKeyStorage", "chrometab", "[\"https://a.example/\", 5, \"https://b.example/\"]");
        ShadowActivity activity = shadowOf(app);
        Intent last = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, last.getAction());
        assertEquals("https://b.example/", last.getDataString());
        assertEquals("https://a.example/", activity.getNextStartedActivity().getDataString());
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void shareOpensAChooserAndShareEmailAContact() {
        // share wraps an ACTION_SEND plain-text intent in a chooser.
        webApp.exec("APIKeyStorage", "share", "[\"Look at this\"]");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));

        // share_email starts a contact-insert screen for a result, with request code 100 and the
        // address as the email extra.
        webApp.exec("APIKeyStorage", "share_email", "[\"ann@example.com\"]");
        ShadowActivity.IntentForResult contact = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(100, contact.requestCode);
        assertEquals(Intent.ACTION_INSERT, contact.intent.getAction());
        assertEquals("ann@example.com", contact.intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void exitMovesTheTaskBackAndOtherActionsAreRefused() {
        // An unknown action such as "close" is refused with a failure reply, and the activity is
        // not finished.
        assertTrue(webApp.exec("ExitHandler", "close", "[]").contains("F07 cb"));
        assertFalse(app.isFinishing());
        // exit moves the task to the back instead of finishing the activity.
        webApp.exec("ExitHandler", "exit", "[]");
        assertTrue(shadowOf(app).isTaskMovedToBack());
    }

    @Test
    public void signInAnswersWithTheAccountOrTheFailure() {
        // The sign-in screen must be declared in the app's manifest to start.
        shadowOf(app.getApplication()).checkActivities(true);
        webApp.exec("GoogleSignIn", "signIn", "[]");
        ShadowActivity.IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault());
        // The sign-in result is delivered as an activity result, and the plugin answers
        // asynchronously, so the answer is read with poll.
        shadowOf(app).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        String answer = webApp.poll();
        assertTrue(answer, answer.contains("S01 cb s"));

        webApp.exec("GoogleSignIn", "signIn", "[]");
        // A cancelled sign-in with null data gives a failure reply.
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(webApp.poll().contains("F09 cb s"));
    }

    @Test
    public void permissionCheckAsksForStorageAndCamera() {
        // Asking for storage requests the camera permission as well, in a single request.
        webApp.exec("Permission", "check", "[\"WRITE_EXTERNAL_STORAGE\"]");
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(app).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void shareSuggestionsRebuildsTheQuickAddCache() {
        // A stored token is needed before the suggestions can be fetched.
        settings.edit().putString("apiToken", "token-1").apply();
        webApp.exec("ShareSuggestions", "suggestionCacheNeedsUpdate", "[]");
        SharedPreferences quickAdd = app.getSharedPreferences("QuickAdd", 0);
        // The cache is written in the background, so the test waits until the key appears.
        Host.await(() -> quickAdd.contains("savedSuggestions"));
        String cache = quickAdd.getString("savedSuggestions", "");
        assertTrue(cache, cache.contains("\"id\":\"projects\"") && cache.contains("\"label\":\"Home\"") && cache.contains("\"label\":\"Errands\""));

        QuickAddActivity screen = Robolectric.buildActivity(QuickAddActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.taskName)).append("Fix #er");
        RecyclerView offered = screen.findViewById(R.id.dropDownList);
        assertEquals(2, offered.getAdapter().getItemCount());
    }

    @Test
    public void pasteboardCopiesTheText() {
        // copy puts the text on the clipboard as the primary clip.
        webApp.exec("Pasteboard", "copy", "[\"Call the plumber\"]");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Call the plumber", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
