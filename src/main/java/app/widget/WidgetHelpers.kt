/*
 * Refreshes a home screen widget's task list. fetchTasks first draws the current status, then
 * checks connectivity; when online it clears the per-widget caches, fetches tasks on an IO
 * coroutine, sorts them and hands them to WidgetRenderer, which stores and draws them. When
 * offline it leaves the caches alone and redraws from the Tasks_ cache through renderTaskList. The
 * Tasks_<widgetId> preferences file, holding one JSON string per task id, is the data shared
 * between the fetch path and the cached rendering path. After a successful fetch, loadWidgetState
 * checks the configured object and, if its lookup throws, resets the widget's stored target to the
 * inbox project.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.widget.RemoteViewsCompat
import app.meldalin.Project
import app.meldalin.TaskComparator
import app.meldalin.TaskItem
import app.network.meldalin.MeldalinTaskFetcher
import app.network.meldalin.TaskOperation
import app.util.AppHelpers
import io.reactivex.Maybe
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitSingle
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object WidgetHelpers {
    /**
     * Shared scope for every widget fetch; its work runs on the IO dispatcher, so the network call
     * and the preference writes stay off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Entry point for a full refresh; a fresh RemoteViews is built from the widget layout each
     * time, so no view state from earlier updates carries over.
     */
    fun updateWidget(widgetId: Int, context: Context) {
        val views = RemoteViews(context.packageName, R.layout.meldalin_widget)
        fetchTasks(widgetId, context, views)
    }

    fun fetchTasks(widgetId: Int, context: Context, views: RemoteViews) {
        val m = AppWidgetManager.getInstance(context)
        
        // redraw reads the loading flag from preferences, so this call has to come first for the
        // drawn status to reflect it.
        WidgetPrefs.setLoading(widgetId, context)
        WidgetRenderer.redraw(widgetId, context, views)

        val manager: ConnectivityManager = context.getSystemService (Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network or its capabilities the device counts as offline
        var isOffline = true
        val activeNetwork = manager.activeNetwork
        if (activeNetwork != null) {
            val capabilities = manager.getNetworkCapabilities(activeNetwork)
            if (capabilities != null) {
                // Only Wi-Fi, cellular or Ethernet transports count as online; a network with, for
                // example, only a VPN or Bluetooth transport leaves isOffline true.
                isOffline = !(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            }
        }

        if (!isOffline) {
            val prefsT = context.getSharedPreferences("Tasks_$widgetId", Context.MODE_PRIVATE)
            val prefs = context.getSharedPreferences("List_$widgetId", Context.MODE_PRIVATE)
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // renderTaskList below already sees an empty Tasks_ file and the list holds no rows
            // until the fetch completes.
            prefsT.edit().clear().apply()
            prefs.edit().clear().apply()

            renderTaskList(widgetId, context, views)
            m.updateAppWidget(widgetId, views)

            val objectId = WidgetPrefs.getIdOrName(widgetId, context)
            val className = WidgetPrefs.getScreen(widgetId, context).toString()
            // A missing token yields the "<error>" default, which is passed to the fetcher as is;
            // showStatus checks for the same default to show the not-logged-in text.
            val apiToken = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("apiToken", "<error>")!!

            scope.launch {
                try {
                    // awaitSingle suspends until the Maybe emits; if the callable returns null the
                    // Maybe completes empty and awaitSingle throws, which lands in the catch
                    // below.
                    val task = Maybe.fromCallable(MeldalinTaskFetcher(className, objectId, apiToken)).awaitSingle() as List<TaskItem>
                    
                    // Uses the same comparator that renderTaskList builds for cached rows, so
                    // fresh and cached lists come out in the same order.
                    val sortedTasks = task.sortedWith(TaskComparator(className, objectId))
                    WidgetRenderer.onTasksLoaded(sortedTasks, context, widgetId, views)

                    // Runs only after a successful load, after onTasksLoaded has already pushed
                    // the new list.
                    loadWidgetState(apiToken, widgetId, context)

                } catch (e: Exception) {

                    // The error is reported on the main dispatcher rather than on the IO thread
                    // the fetch ran on.
                    withContext(Dispatchers.Main) {
                        AppHelpers.reportError(context, e)
                    }

                } finally {
                    // Pushed on success and on failure; after a failure the views still carry the
                    // status and rows set before the launch.
                    m.updateAppWidget(widgetId, views)
                }
            }

        } else {
            // When offline, both caches are left untouched and no fetch is started. The loading
            // flag is cleared, so the cached rows are drawn with the offline text.
            context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE).edit().putBoolean("appwidget_loading_$widgetId", false).apply()
            // With the flag cleared and no network, showStatus picks the offline text as the
            // list's empty view.
            WidgetRenderer.redraw(widgetId, context, views)
            renderTaskList(widgetId, context, views)
            m.updateAppWidget(widgetId, views)
            Toast.makeText(context, R.string.app_offline, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rebuilds the list from the Tasks_ cache: each stored value is parsed as TaskItem JSON,
     * sorted with the widget's comparator and set as the collection adapter. It does not push the
     * views; each caller calls updateAppWidget afterwards.
     */
    fun renderTaskList(widgetId: Int, context: Context, views: RemoteViews) {
        val prefs = context.getSharedPreferences("Tasks_$widgetId", Context.MODE_PRIVATE)
        val loadedTasks = ArrayList<TaskItem>()
        val keys = prefs.all.entries

        for (entry in keys) {
            val task = entry.key as String
            try {
                val taskJSON = prefs.getString(task, "{}") as String
                // A JSONException skips only this entry, so one bad value does not empty the whole
                // list.
                val loadedTask = TaskItem(JSONObject(taskJSON))
                loadedTasks.add(loadedTask)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val objectId = WidgetPrefs.getIdOrName(widgetId, context)
        val className = WidgetPrefs.getScreen(widgetId, context).toString()
        val comparator = TaskComparator(className, objectId)

        // Sorting is skipped for zero or one row, where the order cannot change.
        if (loadedTasks.size > 1) {
            Collections.sort(loadedTasks, comparator)
        }

        val builder = RemoteViewsCompat.RemoteCollectionItems.Builder()
        WidgetRenderer.populateItems(builder, loadedTasks, widgetId, context)
        // Stable ids let the host match rows across updates; populateItems derives each id from
        // the task id.
        builder.setHasStableIds(true)
        RemoteViewsCompat.setRemoteAdapter(context, views, widgetId, R.id.widget_list, builder.build())
    }

    /**
     * Looks up the widget's configured object for list-type screens and passes it to
     * WidgetPrefs.setOffline when it is not visible. Any exception, including a failed cast to
     * Project, resets the widget to the inbox project instead.
     */
    private suspend fun loadWidgetState(apiToken: String, widgetId: Int, context: Context) {
        val idOrName = WidgetPrefs.getIdOrName(widgetId, context)
        val screen = WidgetPrefs.getScreen(widgetId, context).toString()
        val isSpecialScreen = screen == "next_action" ||
                screen == "today" ||
                screen == "today_overdue" ||
                screen == "this_week"

        // These four screens have no single object behind them, so nothing is looked up for them.
        if (isSpecialScreen) return

        try{
            val f = Maybe.fromCallable(TaskOperation(2, context, screen, idOrName, apiToken))
            val p = f.awaitSingle() as Project

            if (!p.isVisible) {
                WidgetPrefs.setOffline(context, widgetId, p)
            }

        } catch (e: Exception) {
            // Fall back to the inbox project when the configured object cannot be loaded
            val pref = context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE)
            val prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            // Writes the inbox id from Settings, the localized inbox name, class "project" and the
            // default color; the class key is the one populateItems reads to choose the icon mode.
            pref.edit()
                .putString("appwidget_id_$widgetId", prefs.getString("inboxId", "")!!)
                .putString("appwidget_$widgetId", context.resources.getString(R.string.project_inbox))
                .putString("appwidget_class_$widgetId", "project")
                .putString("appwidget_color_$widgetId", context.resources.getString(R.string.default_color))
                .apply()
        }
    }

    /**
     * Draws only the cached rows into a fresh RemoteViews and pushes it, with no status update,
     * connectivity check or network call.
     */
    fun renderCachedTasks(widgetId: Int, context: Context) {
        val views = RemoteViews(context.packageName, R.layout.meldalin_widget)
        renderTaskList(widgetId, context, views)
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views)
    }
}
