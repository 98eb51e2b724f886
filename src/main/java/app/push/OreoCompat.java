/*
 * Static one-line wrappers that set or clear single fields on BitmapFactory.Options and that
 * create or configure a NotificationChannel. They keep no state of their own.
 */
package app.push;

import android.app.NotificationChannel;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class OreoCompat {
    public static void clearOutColorSpace(final BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void clearOutConfig(final BitmapFactory.Options options) {
        options.outConfig = null;
    }

    public static void enableLights(final NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }

    /**
     * importance is passed to the NotificationChannel constructor unchecked, so its valid range is
     * whatever the platform accepts.
     */
    public static NotificationChannel createNotificationChannel(final String id, final String name, final int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setPreferredColorSpace(final BitmapFactory.Options options, final ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

    public static void clearPreferredColorSpace(final BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }

    /**
     * Has an empty body and returns at once.
     */
    public static void doNothing() {
    }
}
