/*
 * Checks the model classes on their own under Robolectric: task items built from JSON, with their
 * icons, dates and comparator order, then projects and their icons and sort order, icon drawables,
 * badge widths, slugs, a handler factory and the older project type. Each test builds objects
 * straight from JSON literals or constructors and asserts on their getters. Host.context()
 * supplies the Android context wherever a constructor or formatter needs one. The only thing the
 * tests share is the TASK fixture, which none of them changes.
 */
package app.meldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import app.mainthread.MainThreadHandler;
import app.network.meldalin.ItemOrderComparator;

import com.meldalin.mobile.SortComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solver.Ordinals;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * A task JSON holding every key TaskItem reads. Tests copy it with new JSONObject(TASK) and
     * override single keys, so the constant itself is never changed.
     */
    private static final String TASK = "{\"id\":\"t1\",\"name\":\"Call\",\"next\":true,\"_sortp\":2,\"_sortn\":5,\"_sortc\":{\"c1\":7},"
            + "\"_project_name\":\"Inbox\",\"_project_color\":\"\",\"_con_names\":[\"Phone\"],\"_con_icons_char\":[\"%\"],"
            + "\"_con_icons_color\":[\"FB8C00\"],\"_con_icons\":[\"1\"],\"_time_s\":\"09:30\",\"_datetime_s\":\"2030-01-02\","
            + "\"datetime\":\"2030-01-02 09:30:00\",\"recur\":\"7\",\"_comment_count\":2}";

    private static TaskItem task(String name, double sortp) throws JSONException {
        // Sets _sortp and _sortn to the same value, so one number drives both project order and
        // next-action order; task("b", 1) sorts as 1 in both.
        return new TaskItem(new JSONObject(TASK).put("name", name).put("_sortp", sortp).put("_sortn", sortp));
    }

    @Test
    public void aTaskSurvivesItsJsonRoundTripAndListsItsIconsInOrder() throws JSONException {
        TaskItem task = new TaskItem(new JSONObject(TASK));
        // Parsing the toString output must give an equal string, so toString has to write back
        // every field the constructor reads.
        TaskItem copy = new TaskItem(new JSONObject(task.toString()));
        assertEquals(task.toString(), copy.toString());
        List<MeldalinIcon> icons = copy.getIcons(true);
        // Five icons with the fixed colour come first, and the context icon comes last, with its
        // character and colour taken from _con_icons_char and _con_icons_color.
        assertEquals(Arrays.asList(new MeldalinIcon("bdbdbd", "i"), new MeldalinIcon("bdbdbd", "U"), new MeldalinIcon("bdbdbd", "}"),
                new MeldalinIcon("bdbdbd", "z"), new MeldalinIcon("bdbdbd", "\u00e3"), new MeldalinIcon("FB8C00", "%")), icons);
        // Passing false gives five icons instead of the six given with true.
        assertEquals(5, copy.getIcons(false).size());
        // An empty _project_color is not returned as is; the getter falls back to DADADA.
        assertEquals("DADADA", copy.getProjectColor());
        // A JSON with only an id lacks keys the constructor requires, and it throws JSONException
        // instead of using defaults.
        assertThrows(JSONException.class, () -> new TaskItem(new JSONObject("{\"id\":\"t1\"}")));
    }

    @Test
    public void aTaskAtMidnightShowsItsDateOnly() throws JSONException {
        TaskItem timed = new TaskItem(new JSONObject(TASK));
        TaskItem allDay = new TaskItem(new JSONObject(TASK).put("datetime", "2030-01-02 00:00:00"));
        // A time of midnight counts as all-day. The timed task's text is the all-day text plus a
        // space and the time, so both must format the date part the same way.
        assertTrue(timed.getFormattedDate(Host.context()).startsWith(allDay.getFormattedDate(Host.context()) + " "));
        // A JSON null datetime gives an empty string rather than an exception.
        assertEquals("", new TaskItem(new JSONObject(TASK).put("datetime", JSONObject.NULL)).getFormattedDate(Host.context()));
    }

    @Test
    public void tasksSortDescendingInProjectsAndAscendingElsewhereThenByName() throws JSONException {
        List<TaskItem> tasks = new ArrayList<>(Arrays.asList(task("b", 1), task("c", 3), task("a", 1)));
        // In a project the order is descending: c (3) comes first, then a before b because their
        // values tie at 1 and the name decides.
        tasks.sort(new TaskComparator("project", "p1"));
        assertEquals("c", tasks.get(0).getName());
        assertEquals("a", tasks.get(1).getName());
        // For next_action the order is ascending, a (1), b (1), c (3), so c ends up last.
        tasks.sort(new TaskComparator("next_action", ""));
        assertEquals("a", tasks.get(0).getName());
        assertEquals("c", tasks.get(2).getName());
        // A context without a sort value counts as 0, so names decide.
        tasks.sort(new TaskComparator("context", "c9"));
        assertEquals("a", tasks.get(0).getName());
        // A task without a sort value for the context counts as 0 against one that has it.
        List<TaskItem> sorted = new ArrayList<>(Arrays.asList(task("a", 1), new TaskItem(new JSONObject(TASK).put("name", "b").put("_sortc", new JSONObject()))));
        sorted.sort(new TaskComparator("context", "c1"));
        // b has an empty _sortc and counts as 0 against a's 7 for c1, so the ascending order puts
        // b first.
        assertEquals("b", sorted.get(0).getName());
    }

    @Test
    public void projectsReadTheirIconFromTheTableOrTheirSharing() throws JSONException {
        JSONObject json = new JSONObject("{\"id\":\"p2\",\"name\":\"Home\",\"_color\":\"\",\"_sort\":2,\"_count\":3,\"icon\":\"20\",\"is_inbox\":\"n\"}");
        Project home = new Project(json, "project", Host.context());
        // Icon code 20 is looked up in the table and gives "h". An empty _color gives null, and
        // is_inbox "n" reads as false.
        assertEquals("h", home.getIcon());
        assertNull(home.getColor());
        assertFalse(home.isInbox());
        assertFalse(home.isVisible());
        // When _shared is "y", the shared icon replaces the table icon.
        assertEquals("\u0106", new Project(json.put("_shared", "y"), "project", Host.context()).getIcon());
        json.remove("_shared");
        json.put("icon", "99");
        // Icon code 99 has no table entry, and the constructor throws NullPointerException, as
        // asserted.
        assertThrows(NullPointerException.class, () -> new Project(json, "project", Host.context()));
        json.remove("_sort");
        // _sort is required: without it the constructor throws JSONException.
        assertThrows(JSONException.class, () -> new Project(json, "project", Host.context()));
        List<Project> projects = new ArrayList<>(Arrays.asList(
                new Project(new JSONObject("{\"id\":\"a\",\"name\":\"A\",\"_color\":\"\",\"_sort\":5,\"_count\":0,\"_shared\":\"n\"}"), "", Host.context()),
                new Project(new JSONObject("{\"id\":\"b\",\"name\":\"B\",\"_color\":\"\",\"_sort\":1,\"_count\":0,\"_shared\":\"n\"}"), "", Host.context())));
        // ItemOrderComparator orders by _sort ascending, so B (1) comes before A (5).
        projects.sort(new ItemOrderComparator());
        assertEquals("B", projects.get(0).getName());
    }

    @Test
    public void iconsMapTheirCharacterToADrawable() {
        assertEquals(2131230851, new MeldalinIcon("x", "z").getIconRes());
        assertEquals(2131230851, new MeldalinIcon("x", "\u00e0").getIconRes());
        assertEquals(2131230892, new MeldalinIcon("x", "M").getIconRes());
        assertEquals(2131230883, new MeldalinIcon("x", "?").getIconRes());
    }

    @Test
    public void aBadgeIsItsTextPlusPadding() {
        Paint paint = new Paint();
        BadgeSpan badge = new BadgeSpan(Host.context(), "43A047");
        // A badge's width is the measured text width plus 30, rounded to an int.
        assertEquals(Math.round(paint.measureText("#Home") + 30), badge.getSize(paint, "#Home", 0, 5, null));
        // The colour must be hex; a name such as "green" is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new BadgeSpan(Host.context(), "green"));
    }

    @Test
    public void slugsDropAccentsAndDashRuns() {
        // Slugs are lowercased and lose their diacritics, Ł included. Dash runs collapse to one
        // dash, and a trailing dash is dropped: "Łódź--x-" becomes "lodz-x".
        assertEquals("lodz-x", Slugger.slugify("Łódź--x-"));
        assertEquals("creme brulee", Slugger.slugify("Crème Brûlée"));
        // Spaces are kept, as the line above shows, and ß expands to "ss".
        assertEquals("strasse", Slugger.slugify("Straße"));
    }

    @Test
    public void sharedPartsRunOnTheGivenLooper() {
        // The handler must be bound to the looper passed in.
        Handler handler = MainThreadHandler.createHandler(Looper.getMainLooper());
        assertSame(Looper.getMainLooper(), handler.getLooper());
        // Ordinals.toIndex maps 1 to 0, and an argument of 0 throws NullPointerException, as
        // asserted.
        assertEquals(0, Ordinals.toIndex(1));
        assertThrows(NullPointerException.class, () -> Ordinals.toIndex(0));
    }

    @Test
    public void theOlderProjectSortsBySortAndHidesAnEmptyColour() {
        com.meldalin.mobile.Project first = new com.meldalin.mobile.Project("1", "One", "", "project", 3);
        com.meldalin.mobile.Project second = new com.meldalin.mobile.Project("2", "Two", "ff0000", "context", 1);
        List<com.meldalin.mobile.Project> projects = new ArrayList<>(Arrays.asList(first, second));
        // SortComparator orders by the last constructor argument, so second (1) comes before first
        // (3).
        projects.sort(new SortComparator());
        assertSame(second, projects.get(0));
        // An empty colour string reads back as null.
        assertNull(first.getColor());
    }
}
