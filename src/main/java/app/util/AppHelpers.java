/*
 * Static helpers shared by screens and widgets: reporting a handled error, tagging a widget intent
 * with its action, and finding a shared file's name. displayName names the upload's file parts, so
 * its result is the file name the server receives.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import app.widget.WidgetAction;

import com.meldalin.mobile.R;

/**
 * The app's own static helpers.
 */
public final class AppHelpers {

    /**
     * Reports a handled failure: it is logged and a short error toast is shown on the main thread.
     * The error may be null.
     */
    public static void reportError(Context context, Throwable error) {
        // String.valueOf keeps a null error loggable, with "null" as the message.
        Log.e("Meldalin", String.valueOf(error), error);
        // A toast needs a looper thread, so it is posted to the main looper and background callers
        // can report errors as well.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_SHORT).show());
    }

    /**
     * The widget maps the action back by the constant's name.
     */
    public static void setAction(Intent intent, WidgetAction action) {
        intent.setAction(action.name());
    }

    /**
     * The display name of a shared file, or the last path segment when the resolver has none.
     */
    public static String displayName(Context context, Uri uri) {
        // try-with-resources skips close for a null resource, so a null cursor simply falls
        // through to the path segment.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only DISPLAY_NAME was requested, so column 0 is that name, read from the first
                // row.
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }
}
