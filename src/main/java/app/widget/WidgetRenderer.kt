/*
 * Turns task lists into widget rows and chooses what the list shows while it is empty.
 * onTasksLoaded clears the loading flag, refreshes the status, replaces the Tasks_ cache when
 * there are tasks, then builds the collection through populateItems and pushes the views.
 * populateItems styles each row from the task's icons, whether its id is a key in the List_ file,
 * the widget's screen class, primary color and dark mode setting, and attaches a fill-in intent
 * carrying the task id. showStatus reads the loading flag, the stored API token and connectivity
 * to choose between the loader and the empty text.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.core.widget.RemoteViewsCompat
import app.meldalin.TaskItem
import com.meldalin.mobile.CordovaApp
import java.util.UUID

object WidgetRenderer {

    /**
     * Only reapplies the status views; it neither rebuilds the rows nor pushes the views.
     */
    fun redraw(widgetId: Int, context: Context, views: RemoteViews) {
        showStatus(widgetId, context, views)
    }

    fun onTasksLoaded(tasks: List<TaskItem>, context: Context, widgetId: Int, rv: RemoteViews) {
        val mPrefs = context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE)
        val mEditor = mPrefs.edit()
        // The flag is cleared before showStatus runs, so the list's empty view switches from the
        // loader to the empty text.
        mEditor.putBoolean("appwidget_loading_$widgetId", false)
        mEditor.apply()

        showStatus(widgetId, context, rv)

        // An empty result leaves the Tasks_ cache as it is, yet the list below is still built from
        // the empty list.
        if (!tasks.isEmpty()) {
            try {
                val tasko = tasks
                val prefs = context.getSharedPreferences("Tasks_$widgetId", Context.MODE_PRIVATE)
                val edi = prefs.edit()

                // Clearing in the same editor drops tasks missing from the new list: for tasks a
                // and b the file ends up with exactly the keys a and b. If two tasks share an id,
                // the later one's JSON wins.
                edi.clear()
                for (t in tasko) {
                    // The stored value is the task's toString, which renderTaskList later parses
                    // back with JSONObject.
                    edi.putString(t.id, t.toString())
                }
                edi.apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val builder = RemoteViewsCompat.RemoteCollectionItems.Builder()
        populateItems(builder, tasks, widgetId, context)
        builder.setHasStableIds(true)

        RemoteViewsCompat.setRemoteAdapter(context, rv, widgetId, R.id.widget_list, builder.build())
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(widgetId, rv)
    }

    /**
     * Adds one row per task in the given order; the caller sorts beforehand. All styling depends
     * on preferences read per task, so a change between calls shows up on the next rebuild.
     */
    fun populateItems(builder: RemoteViewsCompat.RemoteCollectionItems.Builder, tasks: List<TaskItem>, widgetId: Int, context: Context) {
        for (task in tasks) {
            // The row id is the high 64 bits of a name-based UUID of the task id, so the same task
            // keeps the same id across rebuilds, which setHasStableIds depends on.
            val viewId = UUID.nameUUIDFromBytes(task.id.toByteArray()).mostSignificantBits
            val listPrefs = context.getSharedPreferences("List_$widgetId", Context.MODE_PRIVATE)
            // A task whose id is a key in List_<widgetId> is drawn as a caption row, with fixed
            // dark icon and text colors and a colored background.
            val listCaption = listPrefs.contains(task.id)
            val prefs = context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget",  Context.MODE_PRIVATE)
            val screen = prefs.getString("appwidget_class_$widgetId", "")!!.toString()
            val itemView = RemoteViews(context.packageName, R.layout.widget_row)

            itemView.removeAllViews(R.id.lowerLayout)
            itemView.setTextViewText(R.id.text, task.name)

            // The next_action and context screens ask getIcons for its alternate icon set.
            val isNextAction = screen == "next_action" || screen == "context"
            val icons = task.getIcons(isNextAction)
            val iconsSize = icons.size

            for (i in 0 until iconsSize) {
                val icon = icons[i]
                val color : Int
                val color2 : Int

                if (listCaption) {
                    color = "#151515".toColorInt()
                    color2 = "#151515".toColorInt()
                } else {
                    // An icon without its own color falls back to the same grey used for the value
                    // text.
                    if (icon.iconColor.isNotEmpty()) {
                        color = "#${icon.iconColor}".toColorInt()
                    } else {
                        color = "#bdbdbd".toColorInt()
                    }
                    color2 = "#bdbdbd".toColorInt()
                }

                // At most eight details are shown, followed by an ellipsis
                if (i < 8) {
                    val details = RemoteViews(context.packageName, R.layout.widget_detail)
                    details.setImageViewResource(R.id.detail, icon.iconRes)
                    details.setInt(R.id.detail, "setColorFilter", color)
                    itemView.addView(R.id.lowerLayout, details)

                    val def = RemoteViews(context.packageName, R.layout.widget_value)
                    def.setTextColor(R.id.value, color2)

                    // Category icons get only the image; other icons add a value text only for the
                    // drawables listed below, so any other icon shows no value.
                    if (!icon.category) {
                        when (icon.iconRes) {
                            R.drawable.detail_action -> {
                                def.setTextViewText(R.id.value, task.getFormattedDate(context))
                                itemView.addView(R.id.lowerLayout, def)
                            }
                            R.drawable.detail_time -> {
                                def.setTextViewText(R.id.value, task.timeString)
                                itemView.addView(R.id.lowerLayout, def)
                            }
                            R.drawable.detail_folder,
                            R.drawable.detail_group,
                            R.drawable.detail_tags -> {
                                def.setTextViewText(R.id.value, task.projectName)
                                itemView.addView(R.id.lowerLayout, def)
                            }
                            R.drawable.detail_comments -> {
                                def.setTextViewText(R.id.value, task.commentCount.toString())
                                itemView.addView(R.id.lowerLayout, def)
                            }
                        }
                    }

                } else {
                    val ellipsis = RemoteViews(context.packageName, R.layout.widget_value)
                    ellipsis.setTextColor(R.id.value, color2)
                    ellipsis.setTextViewText(R.id.value, "…")
                    itemView.addView(R.id.lowerLayout, ellipsis)
                    break
                }
            }

            // Tasks that are not next get the next_no icon with the caption or grey tint; next
            // tasks get next_yes tinted with the widget's primary color, or with lightPrimary when
            // the stored color equals the default color string.
            if (!task.isNext) {
                itemView.setImageViewResource(R.id.triangle, R.drawable.next_no)
                if (listCaption) {
                    itemView.setInt(R.id.triangle, "setColorFilter", "#151515".toColorInt())
                } else {
                    itemView.setInt(R.id.triangle, "setColorFilter", "#B2B2B2".toColorInt())
                }
            } else {
                itemView.setImageViewResource(R.id.triangle, R.drawable.next_yes)

                if (!listCaption) {
                    if (WidgetPrefs.getColorPrimary(widgetId, context) != context.resources.getString(R.string.default_color))
                        itemView.setInt(R.id.triangle, "setColorFilter", "#${WidgetPrefs.getColorPrimary(widgetId, context)}".toColorInt())
                    else
                        itemView.setInt(R.id.triangle, "setColorFilter", ResourcesCompat.getColor(context.resources, R.color.lightPrimary, null))
                } else {
                    itemView.setInt(R.id.triangle, "setColorFilter", "#151515".toColorInt())
                }
            }

            val dark = context.getSharedPreferences("DARK_MODE_", Context.MODE_PRIVATE)
            // A stored per-widget dark mode setting wins; without one, the system night mode
            // decides.
            val darkTheme = dark.getBoolean("DARK_MODE_$widgetId",
                (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            val screenX = WidgetPrefs.getScreen(widgetId, context)

            // Caption rows on the context screen take their background from the primary color,
            // with one stored value mapped to the black resource; caption rows on other screens
            // use the task's project color.
            if (listCaption) {
                if (screenX == "context") {
                    if (WidgetPrefs.getColorPrimary(widgetId, context) == "333333") {
                        itemView.setInt(R.id.row, "setBackgroundResource", R.color.black)
                    } else {
                        itemView.setInt(R.id.row, "setBackgroundColor", "#${WidgetPrefs.getColorPrimary(widgetId, context)}".toColorInt())
                    }
                } else {
                    itemView.setInt(R.id.row, "setBackgroundColor", "#${task.projectColor}".toColorInt())
                }

                itemView.setTextColor(R.id.text, ResourcesCompat.getColor(context.resources, R.color.lightTaskText, null))

            } else {
                // Normal rows follow the dark mode choice for both background and text color.
                if (darkTheme) {
                    itemView.setInt(R.id.row, "setBackgroundResource", R.color.darkItemBackground)
                    itemView.setTextColor(R.id.text, ResourcesCompat.getColor(context.resources, R.color.lightItemBackground, null))
                } else {
                    itemView.setInt(R.id.row, "setBackgroundResource", R.color.lightItemBackground)
                    itemView.setTextColor(R.id.text, ResourcesCompat.getColor(context.resources, R.color.lightTaskText, null))
                }
            }

            val b = Bundle()

            // The extras carry the task id and its next flag into the intent sent when R.id.main
            // in this row is tapped.
            b.putString("ITEM_TASK_ID", task.id)
            b.putBoolean("ITEM_TASK_NEXT", task.isNext)

            val fillInIntent = Intent()
            fillInIntent.putExtras(b)

            itemView.setOnClickFillInIntent(R.id.main, fillInIntent)
            builder.addItem(viewId, itemView)
        }
    }

    /**
     * Checks in a fixed order: loading first, then a missing token, then connectivity. While
     * loading, the loader becomes the list's empty view and the method returns early, so the lines
     * that hide the loader never run.
     */
    private fun showStatus(widgetId: Int, context: Context, views: RemoteViews) {
        val prefs = context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE)
        val isLoading = prefs.getBoolean("appwidget_loading_$widgetId", false)
        val preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val apiToken = preferences.getString("apiToken", "<error>")!!

        if (isLoading) {
            views.setEmptyView(R.id.widget_list, R.id.loader)
            return
        } else if ("<error>" == apiToken) {
            views.setTextViewText(R.id.empty_text, context.resources.getString(R.string.app_not_logged_in))
            val i = Intent(context, CordovaApp::class.java).apply {
                action = Intent.ACTION_VIEW
                val url = "https://tasks.example/"
                data = url.toUri()
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The request code is the widget id, so each widget keeps its own PendingIntent for
            // this intent, and FLAG_UPDATE_CURRENT updates an earlier one with the same code.
            views.setOnClickPendingIntent(R.id.empty_text, PendingIntent.getActivity(context, widgetId, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        } else {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Without an active network or its capabilities the device counts as offline
            var isOffline = true
            val activeNetwork = manager.activeNetwork
            if (activeNetwork != null) {
                val capabilities = manager.getNetworkCapabilities(activeNetwork)
                if (capabilities != null) {
                    // Same rule as in fetchTasks: only Wi-Fi, cellular or Ethernet count as
                    // online.
                    isOffline = !(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                }
            }

            if (isOffline) {
                views.setTextViewText(R.id.empty_text, context.resources.getString(R.string.app_offline))
                val i = Intent()
                // The offline and no-tasks texts both get a PendingIntent built from a bare Intent
                // with no component or action.
                views.setOnClickPendingIntent(R.id.empty_text, PendingIntent.getActivity(context, widgetId, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

            } else {
                views.setTextViewText(R.id.empty_text, context.resources.getString(R.string.app_no_tasks_here))
                val i = Intent()
                views.setOnClickPendingIntent(R.id.empty_text, PendingIntent.getActivity(context, widgetId, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            }
        }
        // A list keeps its earlier empty view shown, so the loader is hidden here.
        views.setViewVisibility(R.id.loader, View.GONE)
        // The empty text becomes the list's empty view for the not-logged-in, offline and no-tasks
        // cases alike.
        views.setEmptyView(R.id.widget_list, R.id.empty_text)
    }
}
