// Stand-in for the launcher: the home-screen program outside this app that hosts its widgets.
package support;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import com.meldalin.mobile.widgets.main.MeldalinWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's side of the widgets: each widget the test created is drawn in an
 * AppWidgetHostView, which list adapters need, and updates for ids it doesn't hold are ignored.
 */
@Implements(AppWidgetManager.class)
public class Launcher extends ShadowAppWidgetManager {
    private final Map<Integer, AppWidgetHostView> hosts = new HashMap<>();
    private int updates;

    public static View view(int appWidgetId) {
        Launcher launcher = Shadow.extract(AppWidgetManager.getInstance(Host.context()));
        return launcher.hosts.get(appWidgetId);
    }

    /**
     * Adds the launcher's next widget (id 1 in a fresh test) after setup left its prefs: a "Home"
     * widget of the given mode and object.
     */
    public static int addWidget(String screen, String objectId) {
        Host.context().getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", 0).edit()
                .putString("appwidget_1", "Home").putString("appwidget_class_1", screen)
                .putString("appwidget_id_1", objectId).putString("appwidget_color_1", "43A047").commit();
        return Shadow.<ShadowAppWidgetManager>extract(AppWidgetManager.getInstance(Host.context()))
                .createWidget(MeldalinWidget.class, com.meldalin.mobile.R.layout.meldalin_widget);
    }

    /** Waits until the widgets' background work stops sending updates. */
    public static void settle() {
        Launcher launcher = Shadow.extract(AppWidgetManager.getInstance(Host.context()));
        int seen;
        do {
            seen = launcher.updates;
            Host.pause(500);
        } while (seen != launcher.updates);
    }

    public static ListView list(int appWidgetId) {
        return view(appWidgetId).findViewById(com.meldalin.mobile.R.id.widget_list);
    }

    /**
     * Like a launcher, it takes a copy of the update and draws it on the main thread: the first
     * update of a widget is drawn, later ones are reapplied onto the drawn widget.
     */
    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // Robolectric's own shadow reapplies each update at once onto the view that getViewFor
        // returns; this override never calls it, so that view misses every update.
        RemoteViews update = new RemoteViews(views);
        updates++;
        // Unlike that shadow, drawing waits for the main looper, so view() shows an update only
        // after the looper runs this post.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int id : getAppWidgetIds(new ComponentName(Host.context(), "com.meldalin.mobile.widgets.main.MeldalinWidget"))) {
                if (id == appWidgetId && hosts.containsKey(id)) {
                    update.reapply(Host.context(), hosts.get(id).getChildAt(0));
                } else if (id == appWidgetId) {
                    AppWidgetHostView host = new AppWidgetHostView(Host.context());
                    host.addView(update.apply(Host.context(), host));
                    hosts.put(id, host);
                }
            }
        });
    }
}
