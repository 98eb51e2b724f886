/*
 * Tests the share screen for three kinds of input: shared text, shared files, and the create-note
 * action. It also covers refusals for too many files, files that are too large, unreadable files
 * and an empty share. Each test builds the screen from an intent made by send or sendFiles. The
 * test then taps send, presses back or calls the upload callback directly, and checks the toast,
 * whether the screen is finishing, and the task the server stores. The SharedFiles provider is
 * registered before every test so that the file URIs resolve.
 */
package com.meldalin.mobile.quickadd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.meldalin.mobile.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import support.SharedFiles;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.start("token-1");
        // Registers SharedFiles under the authority "shared.files", so the URIs from
        // SharedFiles.uri can be opened by the screen.
        Robolectric.setupContentProvider(SharedFiles.class, "shared.files");
    }

    private static ShareActivity share(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static Intent send(String subject, String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
    }

    private static Intent sendFiles(String... names) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            uris.add(SharedFiles.uri(name));
        }
        // Several files go as a parcelable list under EXTRA_STREAM with ACTION_SEND_MULTIPLE;
        // without a subject extra the task name comes from elsewhere, so the files test adds one.
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    @Test
    public void sharedTextBecomesATaskOnTheServer() throws Exception {
        ShareActivity activity = share(send("Read later", "https://example.com/article"));
        Host.click(activity.findViewById(R.id.sendButton));
        Host.await(() -> "Task Read later added".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // A comment count of 1 shows that the shared text was stored as the task's comment, not
        // only as its name.
        assertEquals(1, Host.SERVER.taskNamed("Read later").getInt("_comment_count"));
    }

    @Test
    public void aSubjectNamesTheTaskAndTheTextBecomesItsComment() {
        ShareActivity withSubject = share(send("Read later", "https://example.com/article"));
        assertEquals("Read later", withSubject.getTaskName());
        assertEquals("https://example.com/article", withSubject.getComment());
        // With no subject, the text itself becomes the name and the comment is the empty string
        // rather than a copy.
        ShareActivity withoutSubject = share(send(null, "https://example.com/article"));
        assertEquals("https://example.com/article", withoutSubject.getTaskName());
        assertEquals("", withoutSubject.getComment());
    }

    @Test
    public void sharedFilesArePreviewedThenUploadedWithTheTask() throws Exception {
        ShareActivity activity = share(sendFiles("notes.txt", "plan.txt").putExtra(Intent.EXTRA_SUBJECT, "Trip"));
        // The preview list only creates child rows once it is measured and laid out; without these
        // two calls getChildAt would return null.
        activity.getImageList().measure(0, 0);
        activity.getImageList().layout(0, 0, 1000, 300);
        TextView label = activity.getImageList().getChildAt(1).findViewById(2131361956);
        // Only the start of the label is checked, so text after the file name is allowed.
        assertTrue(label.getText().toString().startsWith("plan.txt"));
        // The File objects are copied before sending, so the end of the test can check them
        // whatever happens to the screen's own collection.
        ArrayList<File> tempFiles = new ArrayList<>(activity.getTempFiles());
        assertEquals(2, tempFiles.size());

        Host.click(activity.findViewById(R.id.sendButton));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 must be present while the upload runs and gone once the toast shows. The
        // temporary copies of both files must be deleted by then.
        assertNotNull(shadowOf(notifications).getNotification(1));
        Host.await(() -> "Task Trip added".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject task = Host.SERVER.taskNamed("Trip");
        assertEquals(2, task.getJSONArray("files").length());
        // Files keep their order: the first shared name is the first file on the task.
        assertEquals("notes.txt", task.getJSONArray("files").getJSONObject(0).getString("name"));
        assertNull(shadowOf(notifications).getNotification(1));
        assertFalse(tempFiles.get(0).exists() || tempFiles.get(1).exists());
    }

    @Test
    public void tooManyOrTooLargeFilesAreRefused() {
        // Twenty-one files, one more than the limit of 20 the toast states, must close the screen
        // at once.
        String[] names = new String[21];
        Arrays.fill(names, "f.txt");
        assertTrue(share(sendFiles(names)).isFinishing());
        assertEquals("At most 20 files can be shared at once", ShadowToast.getTextOfLatestToast());

        // This second share must be refused on size, as its toast shows, and not on count.
        assertTrue(share(sendFiles("a-60000000.mp4", "b-60000000.mp4")).isFinishing());
        assertEquals("Files over 100 MB can't be shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatCannotBeReadShowsNoPreview() {
        // A file URI pointing to a path that does not exist keeps the screen open, but the preview
        // list is hidden.
        ShareActivity activity = share(new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///gone/notes.txt")));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.getImageList().getVisibility());
    }

    @Test
    public void aNoteIsCreatedAtOnceWithItsFirstLineAsName() throws Exception {
        // The create-note action sends nothing without a tap. The first line of the text becomes
        // the task name and the rest its comment.
        share(new Intent("com.google.android.gms.actions.CREATE_NOTE").putExtra(Intent.EXTRA_TEXT, "Groceries\nMilk, eggs"));
        Host.await(() -> "Task Groceries added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Host.SERVER.taskNamed("Groceries").getInt("_comment_count"));
    }

    @Test
    public void backAsksBeforeDiscardingAndAFailedUploadSaysSo() throws Exception {
        ShareActivity activity = share(send(null, "Half a thought"));
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Discard this task?", shadowOf(dialog).getTitle().toString());
        Host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());

        // The request is built only to fill the callback's parameter. The failure is fed in
        // directly after the screen has finished, and its toast must still appear.
        Call call = new OkHttpClient().newCall(new Request.Builder().url(Host.SERVER.url()).build());
        new ShareCallback(activity).onFailure(call, new IOException("connection reset"));
        Host.await(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nothingToShareCloses() {
        // A plain ACTION_SEND with no subject, text or stream has nothing to share, so the screen
        // closes.
        assertTrue(share(new Intent(Intent.ACTION_SEND)).isFinishing());
    }
}
