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
    private static final String LINK = "https://app.meldalin.com/#projects-42/task-7";

    @Before
    public void setUp() throws Exception {
        Host.start(null);
    }

    @Test
    public void startLoadsTheWebAppAndWidgetLinksOpenTheirPage() {
        ActivityController<CordovaApp> controller = Robolectric.buildActivity(CordovaApp.class).setup();
        WebApp webApp = new WebApp(controller.get());
        assertEquals("https://app.meldalin.com/", webApp.loadedUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(LINK, webApp.loadedUrl());
    }

    @Test
    public void aLinkStartsTheAppOnItsPageAndOtherStartsShowTheStartPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        assertEquals(LINK, new WebApp(Robolectric.buildActivity(CordovaApp.class, link).setup().get()).loadedUrl());

        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tasks.example/"));
        assertEquals("https://app.meldalin.com/", new WebApp(Robolectric.buildActivity(CordovaApp.class, login).setup().get()).loadedUrl());
        Intent quickAdd = new Intent(Intent.ACTION_VIEW).putExtra("START_QUICK_ADD", true);
        assertEquals("https://app.meldalin.com/", new WebApp(Robolectric.buildActivity(CordovaApp.class, quickAdd).setup().get()).loadedUrl());
    }
}
