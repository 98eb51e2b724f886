/*
 * Opens QuickAddActivity with different intents and drives its views directly. It covers sending a
 * task to the test server, adding a comment, hash suggestions that turn into badges, the priority
 * and due-date options, saved drafts, widget presets, and the logged-out and offline cases.
 * Host.start("token-1") runs before each test so a login token is present. Host.SERVER is queried
 * for what was posted, and addTaskBroadcast looks for the ADD_TASK broadcast that tells widgets.
 */
package com.meldalin.mobile.quickadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;

import app.deadline.DueDate;
import app.meldalin.BadgeSpan;

import com.meldalin.mobile.CordovaApp;
import com.meldalin.mobile.quickadd.add.QuickAddActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class QuickAddTest {
    /**
     * A cached suggestion list in the form stored under "savedSuggestions": one "projects" group
     * with Home and Work.
     */
    private static final String SUGGESTIONS = "[{\"id\":\"projects\",\"label\":\"Projects\",\"suggestions\":["
            + "{\"id\":\"p2\",\"label\":\"Home\",\"icon\":\"h\",\"icon_color\":\"43A047\"},"
            + "{\"id\":\"p3\",\"label\":\"Work\",\"icon\":\"\\u0106\",\"icon_color\":\"000000\"}]}]";

    @Before
    public void setUp() throws Exception {
        Host.start("token-1");
    }

    private static QuickAddActivityTemplate open(Intent intent) {
        // setup takes the activity through create, start and resume, so it has read its intent and
        // preferences before the test touches it.
        return Robolectric.buildActivity(QuickAddActivity.class, intent).setup().get();
    }

    private static Intent fromWidget(String widgetClass) {
        // Mimics a launch from a widget, carrying the widget id, the widget class that picks which
        // preset applies, and an empty project id.
        return new Intent().putExtra("appWidgetId", 3).putExtra("com.meldalin.android.widget.CLASS", widgetClass).putExtra("appWidgetProjectId", "");
    }

    private static String addTaskBroadcast() {
        // Returns the JSON payload of the first ADD_TASK broadcast, or null if none has been sent
        // yet.
        for (Intent intent : shadowOf(Host.context()).getBroadcastIntents()) {
            if ("ADD_TASK".equals(intent.getAction())) {
                return intent.getStringExtra("ADD_TASK_ID");
            }
        }
        return null;
    }

    @Test
    public void sendPostsTheTaskToastsItAndTellsTheWidget() throws Exception {
        QuickAddActivityTemplate screen = open(new Intent());
        screen.taskName.setText("Book tickets");
        Host.click(screen.sendButton);
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Task Book tickets added", ShadowToast.getTextOfLatestToast());
        // With no project chosen, the task lands in Inbox.
        assertEquals("Inbox", Host.SERVER.taskNamed("Book tickets").getString("_project_name"));
        assertEquals("Book tickets", new JSONObject(addTaskBroadcast()).getString("name"));
        // After a successful send the name field is cleared.
        assertEquals("", screen.getTaskName());
    }

    @Test
    public void aCommentIsPostedBeforeTheWidgetIsTold() throws Exception {
        QuickAddActivityTemplate screen = open(new Intent());
        screen.taskName.setText("Pack");
        // Expanding shows the comment field.
        Host.click(screen.expandButton);
        assertEquals(View.VISIBLE, screen.commentLayout.getVisibility());
        screen.taskComment.setText("Passport first");
        Host.click(screen.sendButton);
        Host.await(() -> addTaskBroadcast() != null);
        // The test waits only for the broadcast and then finds the comment already counted, so the
        // comment is posted before widgets are told.
        assertEquals(1, Host.SERVER.taskNamed("Pack").getInt("_comment_count"));
        // The new task's id is also recorded in the "Tasks_0" preferences.
        assertTrue(Host.context().getSharedPreferences("Tasks_0", 0).contains(new JSONObject(addTaskBroadcast()).getString("id")));
    }

    @Test
    public void anEmptyNameCannotBeSent() throws Exception {
        QuickAddActivityTemplate screen = open(new Intent());
        // A name of only spaces counts as empty: the button is disabled, and calling onSendClick
        // directly still sends nothing, which shows as no toast after waiting.
        screen.taskName.setText("   ");
        assertFalse(screen.sendButton.isEnabled());
        screen.onSendClick();
        Thread.sleep(300);
        Host.await(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHashListsMatchingSuggestionsAndPickingOneInsertsABadge() throws Exception {
        Host.context().getSharedPreferences("QuickAdd", 0).edit().putString("savedSuggestions", SUGGESTIONS).commit();
        QuickAddActivityTemplate screen = open(new Intent());
        screen.taskName.append("Buy #");
        assertEquals(View.VISIBLE, screen.dropDownList.getVisibility());
        // A bare "#" lists every entry as three rows, and typing "ho" narrows them to two.
        assertEquals(3, screen.dropDownList.getAdapter().getItemCount());
        screen.taskName.append("ho");
        // Measuring and laying out the list makes it create the child views, so a row can be
        // clicked.
        screen.dropDownList.measure(0, 0);
        screen.dropDownList.layout(0, 0, 1000, 1000);
        assertEquals(2, screen.dropDownList.getAdapter().getItemCount());
        Host.click(screen.dropDownList.getChildAt(1));
        Host.await(() -> screen.getTaskName().equals("Buy #Home"));
        Spanned text = screen.taskName.getText();
        assertEquals(1, text.getSpans(0, text.length(), BadgeSpan.class).length);
        // The chosen label replaces the partial tag and is followed by a space, with one BadgeSpan
        // over it; getTaskName returns the text without that trailing space.
        assertEquals("Buy #Home ", text.toString());

        Host.click(screen.sendButton);
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The badge is taken out of the name and sets the project: the task is posted as "Buy" in
        // Home.
        assertEquals("Home", Host.SERVER.taskNamed("Buy").getString("_project_name"));
    }

    @Test
    public void aBrokenTagLeavesNoRemains() {
        Host.context().getSharedPreferences("QuickAdd", 0).edit().putString("savedSuggestions", SUGGESTIONS).commit();
        QuickAddActivityTemplate screen = open(new Intent());
        screen.taskName.append("Buy #Wo");
        // The keyboard action completes the partial tag to its one match, Work.
        screen.onKeyboardAction(4);
        assertEquals("Buy #Work ", screen.taskName.getText().toString());
        // Deleting part of the badged tag removes the whole tag, so no fragment of it is left.
        screen.taskName.getText().delete(8, 10);
        assertEquals("Buy ", screen.taskName.getText().toString());
    }

    @Test
    public void starAndDateOptionsSetPriorityAndDueDate() {
        QuickAddActivityTemplate screen = open(new Intent());
        Host.click(screen.priorityButton);
        assertTrue(screen.isPriority());
        Host.click(screen.dateButton);
        assertEquals(View.VISIBLE, screen.pickDateLayout.getVisibility());
        // Clicking this option sets tomorrow as the due date, shows it in the due text and marks
        // the option activated.
        Host.click(screen.findViewById(2131362047));
        DueDate tomorrow = new DueDate();
        tomorrow.setToTomorrow();
        assertEquals(tomorrow.formatDateTime(), screen.getDueDate().formatDateTime());
        assertEquals("Due: " + tomorrow.formatDateTime(), screen.dueDateText.getText().toString());
        assertTrue(screen.findViewById(2131362047).isActivated());

        screen.datePickerDialog.show();
        // DatePicker months start at 0, so month 1 is February; the formatted result has the date,
        // a space and an empty time.
        screen.datePickerDialog.updateDate(2031, 1, 3);
        Host.click(screen.datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("2031-02-03 ", screen.getDueDate().formatDateTime());
        Host.click(screen.removeDueDate);
        // Removing the due date leaves date and time both empty, which formats as a single space,
        // and hides the due text.
        assertEquals(" ", screen.getDueDate().formatDateTime());
        assertEquals(View.GONE, screen.dueDateText.getVisibility());
    }

    @Test
    public void backKeepsAnUneditedDraftAndAPastDateIsDropped() {
        QuickAddActivityTemplate screen = open(new Intent());
        screen.taskName.setText("Draft task");
        // Going back with a name saves it as a draft in "quick_add" and closes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        SharedPreferences draft = Host.context().getSharedPreferences("quick_add", 0);
        assertEquals("Draft task", draft.getString("qa_title", null));

        // A stored date that lies in the past is dropped on reopening, and its key is removed from
        // the draft.
        draft.edit().putString("qa_date", "2001,01,01,25,61").commit();
        QuickAddActivityTemplate reopened = open(new Intent());
        assertEquals("Draft task", reopened.getTaskName());
        assertEquals(" ", reopened.getDueDate().formatDateTime());
        assertFalse(draft.contains("qa_date"));
        reopened.taskName.setText("");
        // Going back with an empty name clears the whole draft.
        reopened.onBackPressed();
        assertTrue(draft.getAll().isEmpty());
    }

    @Test
    public void aWidgetPresetsPriorityOrToday() {
        // The next_action widget presets priority, while today_overdue presets today as the due
        // date without priority.
        assertTrue(open(fromWidget("next_action")).isPriority());
        DueDate today = new DueDate();
        today.setToToday();
        QuickAddActivityTemplate screen = open(fromWidget("today_overdue"));
        assertFalse(screen.isPriority());
        assertEquals(today.formatDateTime(), screen.getDueDate().formatDateTime());
    }

    @Test
    public void withoutATokenItToastsAndCloses() {
        // Clearing Settings removes the token, so the screen shows a toast and closes.
        Host.context().getSharedPreferences("Settings", 0).edit().clear().commit();
        QuickAddActivityTemplate screen = open(new Intent());
        assertEquals("Please log in to the app first", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineItOpensTheAppForQuickAdd() {
        // When offline, the screen hands over to CordovaApp and sets START_QUICK_ADD.
        Host.online(false);
        QuickAddActivityTemplate screen = open(new Intent());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CordovaApp.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("START_QUICK_ADD", false));
    }
}
