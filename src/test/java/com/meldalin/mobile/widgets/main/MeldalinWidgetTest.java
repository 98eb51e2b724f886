/*
 * Tests the home-screen widget through Launcher, which binds a widget, gives it setup prefs and
 * renders its views for the id kept in the field. A typical test adds a project or context widget
 * and waits for awaitRows to see the fetched tasks. It then taps rows or header buttons and checks
 * three things: the rendered views, the server, and the per-widget preferences files named with
 * the widget id. "List_" holds the selected task ids and "Tasks_" the cached tasks. Rows must be
 * loaded before select works, and a selection must exist before done, star, edit, comment or back
 * act on it.
 */
package com.meldalin.mobile.widgets.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.network.meldalin.TaskListFetcher;

import com.meldalin.mobile.CordovaApp;
import com.meldalin.mobile.R;
import com.meldalin.mobile.quickadd.add.comment.AddCommentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import support.Launcher;

@RunWith(RobolectricTestRunner.class)
public class MeldalinWidgetTest {
    /**
     * The id of the widget added last; every helper below reads it.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        Host.start("token-1");
    }

    /** Setup's prefs for the widget the launcher adds next, then the launcher's update. */
    private void addWidget(String screen, String objectId) {
        id = Launcher.addWidget(screen, objectId);
    }

    private int rows() {
        // Returns -1 while the widget has no view yet or its list has no adapter, so awaitRows(0)
        // cannot pass before the list is bound.
        ListView list = Launcher.view(id) == null ? null : Launcher.list(id);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The widget shows count rows once its background work is done. */
    private void awaitRows(int count) {
        Host.await(() -> rows() == count);
        // After the count first matches, pending work is settled and the count is checked again,
        // so a late update that changes the rows fails the test.
        Launcher.settle();
        assertEquals(count, rows());
    }

    private View row(int position) {
        ListView list = Launcher.list(id);
        // Measuring and laying out the list makes it create child views; without this getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** A tap on a row, which the list sends as LIST_CLICK with the row's fill-in extras. */
    private void select(int position) {
        Launcher.list(id).performItemClick(row(position), position, 0);
        // An always-true condition makes await run the main looper once, so the broadcast sent by
        // the click is handled before the test goes on.
        Host.await(() -> true);
    }

    private void tap(int viewId) {
        Host.click(Launcher.view(id).findViewById(viewId));
    }

    private SharedPreferences selection() {
        // Keys in this file are task ids, and a key's presence marks the task as selected; the
        // aBlankAnswer test stores false as the value and the task is still acted on.
        return Host.context().getSharedPreferences("List_" + id, 0);
    }

    @Test
    public void updateDrawsTheHeaderAndTheSortedRowsWithTheirDetails() {
        addWidget("project", "p2");
        awaitRows(2);
        assertEquals("Home", text(Launcher.view(id), R.id.appwidget_title));
        // The header takes the project's title and colour from the server's data.
        assertEquals(0xFF43A047, ((ColorDrawable) Launcher.view(id).findViewById(R.id.view_widget).getBackground()).getColor());
        View first = row(0);
        assertEquals("Call the plumber", text(first, R.id.text));
        assertEquals("Buy paint", text(row(1), R.id.text));
        ViewGroup details = first.findViewById(R.id.lowerLayout);
        assertEquals("1", text(details.getChildAt(1), R.id.value));
        assertEquals("09:30", text(details.getChildAt(3), R.id.value));
        // The first row shows the next_yes drawable, unlike a task that is not flagged next.
        assertEquals(R.drawable.next_yes, shadowOf(((ImageView) first.findViewById(R.id.triangle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aContextWidgetTakesTheServersTitle() {
        addWidget("context", "c2");
        awaitRows(1);
        // The server's copy is read after the rows are drawn; the widget's next build shows it.
        assertEquals("Errands", Host.context().getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", 0).getString("appwidget_" + id, null));
    }

    @Test
    public void theLoaderShowsUntilTheTasksArrive() {
        synchronized (Host.SERVER) {
            // The server's monitor is held while the widget is added and checked. After 100 ms the
            // loader must still be visible, and the rows are awaited only once the lock is
            // released.
            addWidget("project", "p2");
            Host.pause(100);
            assertEquals(View.VISIBLE, Launcher.view(id).findViewById(R.id.loader).getVisibility());
        }
        awaitRows(2);
        assertEquals(View.GONE, Launcher.view(id).findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void theEmptyListSaysWhyAndALoginPromptOpensTheApp() {
        addWidget("project", "p9");
        Host.await(() -> Launcher.view(id) != null && text(Launcher.view(id), R.id.empty_text).equals("No tasks here"));

        // Clearing Settings removes the stored token, so the refresh triggered by the close button
        // must show the login prompt instead of tasks.
        Host.context().getSharedPreferences("Settings", 0).edit().clear().commit();
        tap(R.id.close);
        Host.await(() -> text(Launcher.view(id), R.id.empty_text).equals("Log in to see your tasks"));
        tap(R.id.empty_text);
        // Tapping the prompt must start CordovaApp.
        Intent login = shadowOf(Host.context()).getNextStartedActivity();
        assertEquals(CordovaApp.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void refreshReloadsTheRowsAndKeepsTheHeader() throws Exception {
        addWidget("project", "p2");
        awaitRows(2);
        // Adds a third task to p2 outside the widget, so only a refresh can bring the row count
        // from 2 to 3.
        new TaskListFetcher("Paint the door", " ", "project", "p2", "token-1", false).call();
        tap(R.id.close);
        awaitRows(3);
        assertEquals("Home", text(Launcher.view(id), R.id.appwidget_title));
    }

    @Test
    public void offlineARefreshKeepsTheRowsAndToasts() {
        addWidget("project", "p2");
        awaitRows(2);
        Host.online(false);
        tap(R.id.close);
        assertEquals("Offline", ShadowToast.getTextOfLatestToast());
        // An offline refresh must keep both cached tasks under "Tasks_" and the two drawn rows.
        assertEquals(2, Host.context().getSharedPreferences("Tasks_" + id, 0).getAll().size());
        // The widget says it is offline instead of loading, and keeps its rows.
        assertEquals("Offline", text(Launcher.view(id), R.id.empty_text));
        assertEquals(View.GONE, Launcher.view(id).findViewById(R.id.loader).getVisibility());
        assertEquals(2, rows());
    }

    @Test
    public void rowColoursFollowDarkModeAndSelection() {
        // The key ends in 1, so the test relies on the widget added next getting id 1; the
        // deletion test checks "appwidget_1" on the same basis.
        Host.context().getSharedPreferences("DARK_MODE_", 0).edit().putBoolean("DARK_MODE_1", true).commit();
        addWidget("project", "p2");
        awaitRows(2);
        // In dark mode an unselected row's text uses lightItemBackground. Once selected it
        // switches to lightTaskText, and the row background takes the header colour.
        assertEquals(Host.context().getColor(R.color.lightItemBackground), ((TextView) row(0).findViewById(R.id.text)).getCurrentTextColor());
        select(0);
        Host.await(() -> ((TextView) row(0).findViewById(R.id.text)).getCurrentTextColor() == Host.context().getColor(R.color.lightTaskText));
        assertEquals(0xFF43A047, ((ColorDrawable) row(0).findViewById(R.id.row).getBackground()).getColor());
    }

    @Test
    public void moreThanEightDetailsEndInAnEllipsis() throws Exception {
        addWidget("project", "p2");
        awaitRows(2);
        // Parsing the string gives a separate JSONObject, so the added contexts change only the
        // cached copy, never the server's task.
        JSONObject task = new JSONObject(Host.SERVER.taskNamed("Buy paint").toString());
        for (int i = 0; i < 9; i++) {
            task.getJSONArray("_con_icons_char").put("d");
            task.getJSONArray("_con_icons_color").put("8E24AA");
        }
        // The changed task is written into the widget's cache under its id t2, and
        // renderCachedTasks redraws from that cache without a fetch.
        Host.context().getSharedPreferences("Tasks_" + id, 0).edit().putString("t2", task.toString()).commit();
        app.widget.WidgetHelpers.INSTANCE.renderCachedTasks(id, Host.context());
        // The date, its value and seven of the ten contexts make eight details before the ellipsis.
        Host.await(() -> ((ViewGroup) row(1).findViewById(R.id.lowerLayout)).getChildCount() == 10);
        ViewGroup details = row(1).findViewById(R.id.lowerLayout);
        // The tenth child, index 9, is the ellipsis.
        assertEquals("…", text(details.getChildAt(9), R.id.value));
    }

    @Test
    public void selectingRowsShowsTheMenuForOneOrSeveral() {
        addWidget("project", "p2");
        awaitRows(2);
        // One selected task shows the menu with star and comment.
        select(0);
        assertTrue(selection().contains("t1"));
        assertEquals(View.VISIBLE, Launcher.view(id).findViewById(R.id.menu_wrap).getVisibility());
        assertEquals(View.VISIBLE, Launcher.view(id).findViewById(R.id.star_task).getVisibility());
        // Selecting a second task hides star and comment, which act on one task only.
        select(1);
        assertEquals(View.GONE, Launcher.view(id).findViewById(R.id.star_task).getVisibility());
        assertEquals(View.GONE, Launcher.view(id).findViewById(R.id.comment_task).getVisibility());
        // Tapping both rows again deselects them; this empties the selection file and hides the
        // menu.
        select(1);
        select(0);
        assertTrue(selection().getAll().isEmpty());
        assertEquals(View.GONE, Launcher.view(id).findViewById(R.id.menu_wrap).getVisibility());
    }

    @Test
    public void doneCompletesTheSelectedTasks() {
        addWidget("project", "p2");
        awaitRows(2);
        select(0);
        tap(R.id.done_task);
        Host.await(() -> "Task Call the plumber completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.SERVER.taskNamed("Call the plumber").optBoolean("completed"));
        awaitRows(1);
        // After done completes, the finished task leaves the list and the selection is cleared.
        assertTrue(selection().getAll().isEmpty());
    }

    @Test
    public void starFlipsTheNextFlag() {
        addWidget("project", "p2");
        awaitRows(2);
        // Row 1 is "Buy paint", since rows are sorted with "Call the plumber" first.
        select(1);
        tap(R.id.star_task);
        Host.await(() -> "Task Buy paint updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.SERVER.taskNamed("Buy paint").optBoolean("next"));
    }

    @Test
    public void aBlankAnswerToDoneOrStarShowsTheFailure() {
        addWidget("project", "p2");
        awaitRows(2);
        // An id that matches no row is put into the selection directly. As the test's name says,
        // the server's blank answer must surface as the failure toast.
        selection().edit().putBoolean("t99", false).commit();
        tap(R.id.done_task);
        Host.await(() -> "The request failed".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // The id is stored again so the star tap acts on it, whatever the done attempt left in the
        // selection.
        selection().edit().putBoolean("t99", false).commit();
        tap(R.id.star_task);
        Host.await(() -> "The request failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editOpensTheTaskInTheAppAndCommentOpensTheCommentScreen() {
        addWidget("project", "p2");
        awaitRows(2);
        select(0);
        tap(R.id.edit_task);
        // The intent's data names the project p2 and the task t1.
        assertEquals("https://app.meldalin.com/#projects-p2/task-t1", shadowOf(Host.context()).getNextStartedActivity().getDataString());
        // A second tap, after the first cleared the selection, only opens the app.
        tap(R.id.edit_task);
        assertNull(shadowOf(Host.context()).getNextStartedActivity().getData());
        select(0);
        tap(R.id.comment_task);
        Intent comment = shadowOf(Host.context()).getNextStartedActivity();
        assertEquals(AddCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen receives the selected task's id under TASK_ID.
        assertEquals("t1", comment.getStringExtra("TASK_ID"));
    }

    @Test
    public void backClearsTheSelection() {
        addWidget("project", "p2");
        awaitRows(2);
        select(0);
        tap(R.id.back_task);
        assertTrue(selection().getAll().isEmpty());
        // Back must empty the selection and show the widget's normal view again.
        assertEquals(View.VISIBLE, Launcher.view(id).findViewById(R.id.view_widget).getVisibility());
    }

    @Test
    public void anAddedTaskJoinsTheListAndDeletingTheWidgetClearsItsPrefs() {
        addWidget("project", "p2");
        awaitRows(2);
        Host.context().sendBroadcast(new Intent(Host.context(), MeldalinWidget.class).setAction("ADD_TASK")
                .putExtra("appWidgetId", id).putExtra("ADD_TASK_ID", Host.SERVER.taskNamed("Water the plants").toString()));
        awaitRows(3);

        // onDeleted is called directly, without the launcher. It must remove the title key and
        // empty the "Tasks_" cache for that id.
        new MeldalinWidget().onDeleted(Host.context(), new int[]{id});
        assertFalse(Host.context().getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", 0).contains("appwidget_1"));
        assertTrue(Host.context().getSharedPreferences("Tasks_" + id, 0).getAll().isEmpty());
    }
}
