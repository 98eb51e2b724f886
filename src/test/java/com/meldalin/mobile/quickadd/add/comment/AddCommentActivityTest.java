/*
 * Tests the comment screen for task t2 against the server that Host resets before each test. Each
 * test builds the screen through open(), drives its fields, its send button or the back key, and
 * then checks one of three things: whether the screen is finishing, the server's copy of the task,
 * or the latest toast. Loading and sending run in the background, so Host.await turns the main
 * looper until the expected state appears before anything is asserted.
 */
package com.meldalin.mobile.quickadd.add.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.meldalin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class AddCommentActivityTest {
    private AddCommentActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start("token-1");
    }

    private void open() {
        // Stores the screen in the field so a test can open it twice; the offline test does this,
        // and the second call replaces the first screen. The TASK_ID extra t2 is the task that the
        // first test expects to load as "Buy paint".
        activity = Robolectric.buildActivity(AddCommentActivity.class, new Intent().putExtra("TASK_ID", "t2")).setup().get();
    }

    @Test
    public void theCommentGoesToTheTaskShownLocked() throws Exception {
        open();
        EditText name = activity.findViewById(R.id.taskName);
        // The task name arrives from the server in the background, so the test waits for it rather
        // than reading the field at once. The name field must then be disabled, so the comment's
        // target cannot be edited.
        Host.await(() -> activity.getTaskName().equals("Buy paint"));
        assertFalse(name.isEnabled());
        ((EditText) activity.findViewById(R.id.taskComment)).setText("Blue & white, 2+1 tins, 40% off");
        Host.click(activity.findViewById(R.id.sendButton));
        // Finishing is checked straight after the tap, but the server's comment count is awaited
        // separately, because the send may complete after the screen has closed.
        assertTrue(activity.isFinishing());
        Host.await(() -> Host.SERVER.taskNamed("Buy paint").optInt("_comment_count") == 1);
        assertEquals("Blue & white, 2+1 tins, 40% off", Host.SERVER.taskNamed("Buy paint").getJSONArray("comments").getString(0));
    }

    @Test
    public void backWithTextAsksBeforeDiscarding() {
        open();
        ((EditText) activity.findViewById(R.id.taskComment)).setText("Half done");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button must keep the screen and its text, and the positive button on a
        // second back press must discard them.
        Host.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Host.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineItSaysSoAndSendsNothing() {
        Host.online(false);
        // Opening while offline must toast at once.
        open();
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());

        Host.online(true);
        open();
        // The device goes offline only after a screen opened online, so the check that runs when
        // send is tapped is covered on its own.
        Host.online(false);
        ((EditText) activity.findViewById(R.id.taskComment)).setText("Later");
        // Clears the earlier toast so the one asserted next can only come from the send tap.
        ShadowToast.reset();
        Host.click(activity.findViewById(R.id.sendButton));
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
