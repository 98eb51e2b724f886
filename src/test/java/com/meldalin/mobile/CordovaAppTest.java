/*
 * Starts CordovaApp under Robolectric and reads, through the WebApp helper, which URL its web view
 * loaded. The cases are a plain start, a link delivered to the running activity, and the app
 * launched by different intents. Host.start(null) runs before each test.
 */
package com.meldalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.Host;
import support.WebApp;

@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest {
    /**
     * A link with a fragment that must be loaded exactly, fragment included.
     */
    private static final String LINK = "https://app.meldalin.com/#projects-42/task-7";

    @Before
    public void setUp() throws Exception {
        Host.start(null);
    }

    @Test
    public void startLoadsTheWebAppAndWidgetLinksOpenTheirPage() {
        ActivityController<CordovaApp> controller = Robolectric.buildActivity(CordovaApp.class).setup();
        WebApp webApp = new WebApp(controller.get());
        // A plain start loads the start page.
        assertEquals("https://app.meldalin.com/", webApp.loadedUrl());

        // newIntent delivers the link to the activity that is already running, and the link
        // replaces the loaded page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(LINK, webApp.loadedUrl());
        controller.destroy();
    }

    /**
     * The URL the app loads when started by the intent. The app then closes, as on a device, which
     * stops Cordova's page-load timeout before later tests.
     */
    private static String loadedOnStart(Intent intent) {
        ActivityController<CordovaApp> controller = Robolectric.buildActivity(CordovaApp.class, intent).setup();
        String url = new WebApp(controller.get()).loadedUrl();
        controller.destroy();
        return url;
    }

    @Test
    public void aLinkStartsTheAppOnItsPageAndOtherStartsShowTheStartPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        assertEquals(LINK, loadedOnStart(link));

        // A view intent for a URL on another host does not open that URL; the start page loads
        // instead.
        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tasks.example/"));
        assertEquals("https://app.meldalin.com/", loadedOnStart(login));
        // The quick-add flag without any data also gives the start page.
        Intent quickAdd = new Intent(Intent.ACTION_VIEW).putExtra("START_QUICK_ADD", true);
        assertEquals("https://app.meldalin.com/", loadedOnStart(quickAdd));
    }
}
