/*
 * Tests widget setup in the order the launcher runs it. The widget is bound in setUp, then
 * WidgetDialogActivity offers seven modes and saves the chosen one under keys ending in the widget
 * id. For the project and context rows it hands over to WidgetConfigureActivity and passes that
 * result on. openDialog and configure wait until the background work shows a list or the activity
 * finishes. pick clicks a mode row, and the configure helpers lay the RecyclerView out so its rows
 * can be read and clicked.
 */
package com.meldalin.mobile.widgets.main.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalin.mobile.R;
import com.meldalin.mobile.widgets.main.MeldalinWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import support.Launcher;

/** Setup as the launcher runs it: the widget is bound, then its configure activity starts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSetupTest {
    private int id;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.start("token-1");
        // Binds a widget with the real layout in the shadow AppWidgetManager, then settles, so its
        // first update is done before the test starts.
        id = shadowOf(AppWidgetManager.getInstance(Host.context())).createWidget(MeldalinWidget.class, R.layout.meldalin_widget);
        Launcher.settle();
        // Setup stores its per-widget values here under "appwidget_", "appwidget_class_",
        // "appwidget_id_" and "appwidget_color_", each followed by the widget id.
        prefs = Host.context().getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", 0);
    }

    private WidgetDialogActivity openDialog() {
        // The dialog shown before is remembered so the wait below needs a new one; otherwise a
        // dialog left from an earlier openDialog would satisfy it. Finishing also ends the wait,
        // which covers the case with no token.
        Dialog before = ShadowDialog.getLatestDialog();
        WidgetDialogActivity activity = Robolectric.buildActivity(WidgetDialogActivity.class, new Intent().putExtra("appWidgetId", id)).setup().get();
        // The dialog fragment's transaction runs on the main looper.
        Host.await(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != before && modes() != null);
        return activity;
    }

    private ListView modes() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mode_listview);
    }

    private void pick(int row) {
        ListView modes = modes();
        // The row view comes from the adapter because the dialog's list may not be laid out. The
        // row index is also passed as the item id.
        modes.performItemClick(modes.getAdapter().getView(row, null, modes), row, row);
        Host.await(() -> true);
    }

    @Test
    public void choosingAModeSavesItBuildsTheWidgetAndReturnsOk() {
        WidgetDialogActivity activity = openDialog();
        // Seven modes: row 0 is next actions and row 1 the inbox. Row 5 leads to a project list
        // and row 6 to a context list, the type numbers passed on as CLASS.
        assertEquals(7, modes().getAdapter().getCount());
        pick(0);
        assertEquals("Next actions", prefs.getString("appwidget_" + id, null));
        assertEquals("next_action", prefs.getString("appwidget_class_" + id, null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
        assertTrue(activity.isFinishing());
        // The chosen mode must rebuild the widget, whose list then shows two tasks.
        Host.await(() -> Launcher.list(id).getAdapter() != null && Launcher.list(id).getAdapter().getCount() == 2);
        Launcher.settle();
    }

    @Test
    public void inboxModeUsesTheStoredInbox() {
        // The inbox mode takes its project id from the inboxId stored in Settings.
        Host.context().getSharedPreferences("Settings", 0).edit().putString("inboxId", "p1").commit();
        openDialog();
        pick(1);
        assertEquals("inbox", prefs.getString("appwidget_class_" + id, null));
        assertEquals("p1", prefs.getString("appwidget_id_" + id, null));
        Launcher.settle();
    }

    @Test
    public void offlineNoModeIsSaved() {
        openDialog();
        // Going offline after the dialog is shown tests the check made when a mode is picked, not
        // when the dialog opens.
        Host.online(false);
        pick(2);
        assertEquals("No internet: the widget type can't be changed", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("appwidget_class_" + id));
    }

    @Test
    public void withoutATokenSetupCloses() {
        // Clearing Settings removes the token; openDialog returns because its wait also accepts
        // finishing.
        Host.context().getSharedPreferences("Settings", 0).edit().clear().commit();
        assertTrue(openDialog().isFinishing());
        assertEquals("Log in to the app first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theModeButtonTogglesDarkModeAndRecoloursTheDialog() {
        openDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SharedPreferences dark = Host.context().getSharedPreferences("DARK_MODE_", 0);
        Host.click(dialog.findViewById(R.id.dialog_mode_toggle_mode));
        // The first tap turns dark mode on, with the dialog background in meldalinColor. Under a
        // light system the second tap removes the key, and the third sets it true again.
        assertTrue(dark.getBoolean("DARK_MODE_" + id, false));
        assertEquals(Host.context().getColor(R.color.meldalinColor),
                ((ColorDrawable) dialog.findViewById(R.id.dialog_mode_layout).getBackground()).getColor());
        // Leaving dark mode under a light system goes back to following the system.
        Host.click(dialog.findViewById(R.id.dialog_mode_toggle_mode));
        assertFalse(dark.contains("DARK_MODE_" + id));
        Host.click(dialog.findViewById(R.id.dialog_mode_toggle_mode));
        assertTrue(dark.getBoolean("DARK_MODE_" + id, false));

        // Under a night system, the key is still true from the taps above. Turning dark mode off
        // now stores false explicitly instead of removing the key, so the default of true passed
        // to getBoolean cannot be returned.
        RuntimeEnvironment.setQualifiers("+night");
        openDialog();
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mode_toggle_mode));
        assertFalse(dark.getBoolean("DARK_MODE_" + id, true));
        Launcher.settle();
    }

    @Test
    public void theLastRowsPickAProjectOrContextWhoseResultIsPassedOn() {
        WidgetDialogActivity activity = openDialog();
        pick(6);
        ShadowActivity.IntentForResult configure = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WidgetConfigureActivity.class.getName(), configure.intent.getComponent().getClassName());
        assertEquals(6, configure.intent.getIntExtra("com.meldalin.android.widget.CLASS", 0));
        // Feeding RESULT_OK back from the configure screen must make the dialog activity return
        // RESULT_OK and finish.
        shadowOf(activity).receiveResult(configure.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private WidgetConfigureActivity configure(int type) {
        Intent intent = new Intent().putExtra("appWidgetId", id).putExtra("com.meldalin.android.widget.CLASS", type);
        WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        // Waits until the project or context list has rows, or the activity has closed because
        // there is nothing to show.
        Host.await(() -> rows(activity) > 0 || activity.isFinishing());
        return activity;
    }

    private static RecyclerView list(WidgetConfigureActivity activity) {
        RecyclerView list = activity.findViewById(R.id.projectList);
        // The RecyclerView creates its child rows only after measure and layout, which the label
        // and click helpers need.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static int rows(WidgetConfigureActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    private static String label(WidgetConfigureActivity activity, int row) {
        return ((android.widget.TextView) list(activity).getChildAt(row).findViewById(R.id.item_label)).getText().toString();
    }

    @Test
    public void pickingAProjectSavesItAndReturnsOk() {
        WidgetConfigureActivity activity = configure(5);
        assertEquals("Select a project", activity.getSupportActionBar().getTitle());
        assertEquals("Inbox", label(activity, 0));
        assertEquals("Work", label(activity, 1));
        assertEquals("Home", label(activity, 2));
        Host.click(list(activity).getChildAt(2));
        // Picking Home saves three values: its id p2, the class "project" and its colour as a hex
        // string without alpha.
        assertEquals("p2", prefs.getString("appwidget_id_" + id, null));
        assertEquals("project", prefs.getString("appwidget_class_" + id, null));
        assertEquals("43A047", prefs.getString("appwidget_color_" + id, null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Launcher.settle();
    }

    @Test
    public void theSearchBoxFiltersByNameAndARefreshKeepsTheFilter() {
        WidgetConfigureActivity activity = configure(6);
        assertEquals("Select a context", activity.getSupportActionBar().getTitle());
        assertEquals("Errands", label(activity, 0));
        // "PHO" matches "Phone", so the filter ignores case.
        activity.searchView.setQuery("PHO", false);
        assertEquals(1, rows(activity));
        assertEquals("Phone", label(activity, 0));
        new ConfigureCallback(activity, 1).onRefresh();
        // The pause lets the refresh start before waiting for it to stop; otherwise the wait could
        // pass before refreshing began. The filter must still leave one row.
        Host.pause(300);
        Host.await(() -> !activity.refreshLayout.isRefreshing());
        assertEquals(1, rows(activity));
    }

    @Test
    public void anEmptyListOrNoWidgetIdCloses() {
        // With the token replaced, loading fails and the activity closes with the generic error
        // toast.
        Host.context().getSharedPreferences("Settings", 0).edit().putString("apiToken", "expired").commit();
        assertTrue(configure(5).isFinishing());
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        // Without an appWidgetId extra, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(WidgetConfigureActivity.class).setup().get().isFinishing());
    }
}
