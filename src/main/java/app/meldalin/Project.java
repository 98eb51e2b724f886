/*
 * Holds one project read from a JSON object, with its group id passed in separately. The JSON
 * constructor reads the required keys and throws JSONException when one is missing or has the
 * wrong type. It then picks an icon code: a project with a "_shared" key gets one of two fixed
 * codes, and any other project maps its numeric "icon" value through a resource string array. The
 * no-argument constructor yields an empty, visible inbox, while every JSON-built project is marked
 * invisible.
 */
package app.meldalin;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;
import com.meldalin.mobile.R;

public final class Project
{
    private final String id;
    private final String name;
    private final String color;
    private final boolean inbox;
    private final String icon;
    private final String groupId;
    private final int count;
    private final int sortOrder;
    private final boolean visible;

    public Project() {
        this.id = "";
        this.name = "";
        this.color = "";
        this.inbox = true;
        this.icon = "";
        this.groupId = "";
        this.count = 0;
        this.sortOrder = 0;
        this.visible = true;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    // An empty color means no color is set
    public final String getColor() {
        final String color = this.color;
        return Intrinsics.areEqual(color, "") ? null : color;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isInbox() {
        return this.inbox;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    public Project(final JSONObject jsonObject, final String groupId, final Context context) throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        final String string = jsonObject.getString("id");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.id = string;
        final String string2 = jsonObject.getString("name");
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.name = string2;
        final String string3 = jsonObject.getString("_color");
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        this.color = string3;
        this.groupId = groupId;
        this.sortOrder = jsonObject.getInt("_sort");
        // Only the exact string "y" marks the inbox; a missing key or any other value means false.
        this.inbox = (jsonObject.has("is_inbox") ? Intrinsics.areEqual(jsonObject.getString("is_inbox"), "y") : false);
        this.count = jsonObject.getInt("_count");
        String icon;
        if (jsonObject.has("_shared")) {
            icon = Intrinsics.areEqual(jsonObject.getString("_shared"), "y") ? "\u0106" : "M";
        }
        else {
            // Each entry has the form "<icon number>|<icon character>"
            final String[] iconEntries = context.getResources().getStringArray(R.array.project_icons);
            Intrinsics.checkNotNullExpressionValue(iconEntries, "getStringArray(...)");
            final SparseArray<String> iconsByNumber = new SparseArray<>(iconEntries.length);
            for (final String entry : iconEntries) {
                Intrinsics.checkNotNull(entry);
                // Splits on a literal bar, so an entry such as "5|M" gives the parts "5" and "M"
                // and stores M under 5. Each entry needs a numeric first part and a second part,
                // or parsing throws.
                final String[] parts = (String[])new Regex("\\|").split(entry, 0).toArray(new String[0]);
                final Integer number = Integer.valueOf(parts[0]);
                Intrinsics.checkNotNullExpressionValue(number, "valueOf(...)");
                iconsByNumber.put(number.intValue(), parts[1]);
            }
            // The JSON icon value must parse as an integer and be present in the table; otherwise
            // NumberFormatException or the null check below throws.
            final String mappedIcon = iconsByNumber.get(Integer.parseInt(jsonObject.getString("icon")));
            Intrinsics.checkNotNull(mappedIcon);
            icon = mappedIcon;
        }
        this.icon = icon;
        this.visible = false;
    }
}
