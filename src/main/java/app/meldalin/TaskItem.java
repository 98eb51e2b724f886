/*
 * Represents one task parsed from a JSON object and supplies what a task list needs to show and
 * order it. The JSON constructor reads required keys with the throwing get methods, which raise
 * JSONException when a key is absent. It reads optional keys with sentinel checks that turn
 * missing values into empty strings. getSortValue feeds TaskComparator, getIcons turns the stored
 * flags and connection arrays into MeldalinIcon entries, and getFormattedDate renders the stored
 * datetime for the device's locale. All fields are final, and no method assigns them after
 * construction.
 */
package app.meldalin;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskItem
{
    private final String id;
    private final String name;
    private final String projectName;
    private final String projectColor;
    private final String timeString;
    private final String dateLabel;
    private final String dateSortKey;
    private final boolean next;
    /**
     * Read from "_sortp"; the sort value for every resource type except "context" and
     * "next_action".
     */
    private final double sortPosition;
    /**
     * Read from "_sortn"; the sort value for "next_action".
     */
    private final double sortNegative;
    private final int commentCount;
    private final String recurrence;
    private final String datetime;
    /**
     * The connection arrays come from keys starting with "_con_". getIcons reads the characters
     * and the colors at the same indexes.
     */
    private final JSONArray connectionNames;
    private final JSONArray connectionIconChars;
    private final JSONArray connectionIcons;
    private final JSONArray connectionIconColors;
    /**
     * Per-project sort values from "_sortc", keyed by project id and used for the "context"
     * resource type; never null.
     */
    private final JSONObject sortExtras;

    public TaskItem() {
        this.id = "";
        this.name = "";
        this.projectName = "";
        this.projectColor = "";
        this.timeString = "";
        this.dateLabel = "";
        this.dateSortKey = "";
        this.next = false;
        this.sortPosition = 0.0;
        this.sortNegative = 0.0;
        this.commentCount = 0;
        this.recurrence = "";
        this.datetime = "";
        this.connectionNames = new JSONArray();
        this.connectionIconChars = new JSONArray();
        this.connectionIcons = new JSONArray();
        this.connectionIconColors = new JSONArray();
        this.sortExtras = new JSONObject();
    }

    public final int getCommentCount() {
        return this.commentCount;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isNext() {
        return this.next;
    }

    public final String getProjectName() {
        return this.projectName;
    }

    public final double getSortValue(final String resourceType, final String projectId) throws JSONException {
        Intrinsics.checkNotNullParameter(resourceType, "resourceType");
        Intrinsics.checkNotNullParameter(projectId, "projectId");
        if (Intrinsics.areEqual(resourceType, "context")) {
            // Throws JSONException when sortExtras has no number under projectId; TaskComparator
            // catches it and uses 0.0.
            return this.sortExtras.getDouble(projectId);
        }
        return Intrinsics.areEqual(resourceType, "next_action") ? this.sortNegative : this.sortPosition;
    }

    public final String getTimeString() {
        return this.timeString;
    }

    @Override
    public final String toString() {
        // Emits every key the JSON constructor requires, under the same names, with dateSortKey
        // under "_datetime_s"; dateLabel is not written separately.
        final String string = new JSONObject(MapsKt.mapOf(new Pair[] { new Pair<>("id", this.id), new Pair<>("name", this.name), new Pair<>("next", this.next), new Pair<>("_sortp", this.sortPosition), new Pair<>("_sortn", this.sortNegative), new Pair<>("_sortc", this.sortExtras), new Pair<>("_project_name", this.projectName), new Pair<>("_project_color", this.projectColor), new Pair<>("_con_names", this.connectionNames), new Pair<>("_time_s", this.timeString), new Pair<>("_datetime_s", this.dateSortKey), new Pair<>("datetime", this.datetime), new Pair<>("_con_icons_char", this.connectionIconChars), new Pair<>("_con_icons_color", this.connectionIconColors), new Pair<>("_con_icons", this.connectionIcons), new Pair<>("recur", this.recurrence), new Pair<>("_comment_count", this.commentCount) })).toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    public TaskItem(final JSONObject jsonObject) throws JSONException {
        final String string = jsonObject.getString("id");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.id = string;
        final String string2 = jsonObject.getString("name");
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.name = string2;
        this.next = jsonObject.getBoolean("next");
        this.sortPosition = jsonObject.getDouble("_sortp");
        this.sortNegative = jsonObject.getDouble("_sortn");
        // optJSONObject returns null for a missing or non-object value, so an empty object keeps
        // sortExtras non-null.
        final JSONObject optJSONObject = jsonObject.optJSONObject("_sortc");
        this.sortExtras = ((optJSONObject == null) ? new JSONObject() : optJSONObject);
        final String string3 = jsonObject.getString("_project_name");
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        this.projectName = string3;
        final String string4 = jsonObject.getString("_project_color");
        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        this.projectColor = string4;
        final JSONArray jsonArray = jsonObject.getJSONArray("_con_names");
        Intrinsics.checkNotNullExpressionValue(jsonArray, "getJSONArray(...)");
        this.connectionNames = jsonArray;
        final JSONArray jsonArray2 = jsonObject.getJSONArray("_con_icons_char");
        Intrinsics.checkNotNullExpressionValue(jsonArray2, "getJSONArray(...)");
        this.connectionIconChars = jsonArray2;
        final JSONArray jsonArray3 = jsonObject.getJSONArray("_con_icons_color");
        Intrinsics.checkNotNullExpressionValue(jsonArray3, "getJSONArray(...)");
        this.connectionIconColors = jsonArray3;
        final JSONArray jsonArray4 = jsonObject.getJSONArray("_con_icons");
        Intrinsics.checkNotNullExpressionValue(jsonArray4, "getJSONArray(...)");
        this.connectionIcons = jsonArray4;
        final String string5 = jsonObject.getString("_time_s");
        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
        this.timeString = string5;
        String maybeNullString;
        // optString yields the fallback "null" both for a missing key and for a JSON null. Those
        // two cases, like the literal text "null", store an empty string.
        if (!Intrinsics.areEqual(jsonObject.optString("datetime", "null"), "null")) {
            maybeNullString = jsonObject.getString("datetime");
        }
        else {
            maybeNullString = "";
        }
        Intrinsics.checkNotNullExpressionValue(maybeNullString, "maybeNullString(...)");
        this.datetime = maybeNullString;
        String maybeNotSetString;
        // The text "not set", or a missing key, becomes an empty string.
        if (!Intrinsics.areEqual(jsonObject.optString("_datetime_s", "not set"), "not set")) {
            maybeNotSetString = jsonObject.getString("_datetime_s");
        }
        else {
            maybeNotSetString = "";
        }
        Intrinsics.checkNotNullExpressionValue(maybeNotSetString, "maybeNotSetString(...)");
        this.dateLabel = maybeNotSetString;
        String maybeNotSetString2;
        // Reads the same key as dateLabel, so both fields hold the same value.
        if (!Intrinsics.areEqual(jsonObject.optString("_datetime_s", "not set"), "not set")) {
            maybeNotSetString2 = jsonObject.getString("_datetime_s");
        }
        else {
            maybeNotSetString2 = "";
        }
        Intrinsics.checkNotNullExpressionValue(maybeNotSetString2, "maybeNotSetString(...)");
        this.dateSortKey = maybeNotSetString2;
        String maybeNullString2;
        // A missing, null or "null" recurrence becomes an empty string, which getIcons does not
        // treat as "0".
        if (!Intrinsics.areEqual(jsonObject.optString("recur", "null"), "null")) {
            maybeNullString2 = jsonObject.getString("recur");
        }
        else {
            maybeNullString2 = "";
        }
        Intrinsics.checkNotNullExpressionValue(maybeNullString2, "maybeNullString(...)");
        this.recurrence = maybeNullString2;
        // A missing count defaults to 0, which adds no comment icon.
        this.commentCount = jsonObject.optInt("_comment_count", 0);
    }

    public final String getFormattedDate(final Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            final String dateTime = this.datetime;
            // A blank datetime, as stored for missing values, returns an empty string before any
            // parsing.
            if (StringsKt.isBlank(dateTime)) {
                return "";
            }
            // The stored text is parsed in a fixed pattern with Locale.US, whatever the device
            // locale is. A ParseException leaves through the catch below.
            final Date date = new SimpleDateFormat("yyyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
            final DateFormat mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            final String time = android.text.format.DateFormat.getTimeFormat(context).format(date);
            // A midnight time means only the date is set
            if (Intrinsics.areEqual(StringsKt.substringAfter(dateTime, " ", dateTime), "00:00:00")) {
                return mediumDateFormat.format(date);
            }
            // Otherwise the date and the device-formatted time are joined by one space.
            return mediumDateFormat.format(date) + " " + time;
        }
        catch (final Throwable thrown) {
            // Rethrows the original throwable unchanged, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final String getProjectColor() {
        final String projectColor = this.projectColor;
        // A blank color returns a fixed default hex string, so callers never get an empty color.
        if (StringsKt.isBlank(projectColor)) {
            return "DADADA";
        }
        return projectColor;
    }

    /**
     * Icons are added in a fixed order: project, comments, recurrence, time, date, then one per
     * connection.
     */
    public final ArrayList<MeldalinIcon> getIcons(final boolean includeProject) {
        try {
            final ArrayList<MeldalinIcon> list = new ArrayList<MeldalinIcon>();
            if (includeProject) {
                final String projectName = this.projectName;
                if (!StringsKt.isBlank(projectName)) {
                    final String projectColor = this.projectColor;
                    // Falls back to a default color string when the project has none. A blank
                    // project name adds no project icon at all.
                    final String color = StringsKt.isBlank(projectColor) ? "bdbdbd" : projectColor;
                    String iconCharacter;
                    // Only a project named exactly "Inbox" gets "i", which getIconRes maps to
                    // detail_tags; every other project gets "M", which maps to detail_folder.
                    if (Intrinsics.areEqual(projectName, "Inbox")) {
                        iconCharacter = "i";
                    }
                    else {
                        iconCharacter = "M";
                    }
                    list.add(new MeldalinIcon(color, iconCharacter));
                }
            }
            if (this.commentCount > 0) {
                list.add(new MeldalinIcon("bdbdbd", "U"));
            }
            // Only the exact value "0" skips the recurrence icon "}", which maps to glyph_repeat.
            if (!Intrinsics.areEqual(this.recurrence, "0")) {
                list.add(new MeldalinIcon("bdbdbd", "}"));
            }
            if (!StringsKt.isBlank(this.timeString)) {
                list.add(new MeldalinIcon("bdbdbd", "z"));
            }
            if (!StringsKt.isBlank(this.dateLabel)) {
                list.add(new MeldalinIcon("bdbdbd", "\u00e3"));
            }
            if (this.connectionIconChars.length() > 0) {
                for (int length = this.connectionIconChars.length(), i = 0; i < length; ++i) {
                    // Colors are read at the same index as characters, so a colors array shorter
                    // than the characters array makes getString throw JSONException.
                    final String string = this.connectionIconColors.getString(i);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    final String string2 = this.connectionIconChars.getString(i);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    list.add(new MeldalinIcon(string, string2));
                }
            }
            return list;
        }
        catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler sees no checked
        // exception. Generics are erased, so the cast does nothing at run time and the original
        // throwable is thrown. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
