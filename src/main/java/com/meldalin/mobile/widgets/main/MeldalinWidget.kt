/*
 * Drives a home-screen task widget: it builds the widget's RemoteViews, wires each button and list
 * row to a PendingIntent, and handles the broadcasts those intents send back. buildWidgetViews
 * reads per-widget title, colour, dark-mode and project settings, then routes each button either
 * to an activity or back to this receiver tagged with a WidgetAction. onReceive maps that action
 * to a branch that changes per-widget SharedPreferences files: List_<id> holds the tasks the user
 * has ticked, and Tasks_<id> caches task JSON by task id. Done and star requests run through
 * RxJava off the main thread; star results come back through showAddTaskResult and done results
 * through DoneTaskCallback, and views are then re-rendered through WidgetHelpers.
 */
package com.meldalin.mobile.widgets.main

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import androidx.annotation.ColorInt

import app.meldalin.TaskItem
import app.network.meldalin.TaskFetcher
import app.network.meldalin.MeldalinTaskFetcher
import app.schedulers.SchedulerRegistry
import app.util.AppHelpers
import widget.DoneTaskCallback
import app.widget.WidgetAction
import widget.WidgetErrorHandler
import app.widget.WidgetHelpers
import app.widget.WidgetPrefs

import com.meldalin.mobile.CordovaApp
import com.meldalin.mobile.R
import com.meldalin.mobile.quickadd.add.QuickAddActivity
import com.meldalin.mobile.quickadd.add.comment.AddCommentActivity
import com.meldalin.mobile.widgets.main.configure.WidgetDialogActivity

import java.util.FormatFlagsConversionMismatchException

import org.json.JSONException
import org.json.JSONObject
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * AppWidgetProvider whose companion holds the view-building and result helpers, so callbacks and
 * other classes can reach them without an instance; the receiver keeps no fields, so all widget
 * state lives in SharedPreferences.
 */
class MeldalinWidget : AppWidgetProvider() {

    companion object {

        /**
         * buildWidgetViews declares a local Boolean of the same name, which hides this Int inside
         * that method.
         */
        const val defaultValue = 0

        @JvmStatic
        fun buildWidgetViews(context: Context, appWidgetId: Int) {

            val views = RemoteViews(
                context.packageName,
                R.layout.meldalin_widget,
            )
            // Masks the night-mode bits from uiMode; the comparison below is true only when the
            // system is in dark mode, and that result is the fallback when no per-widget dark-mode
            // choice is stored.
            val nightModeFlags: Int = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            val defaultValue = nightModeFlags == Configuration.UI_MODE_NIGHT_YES
            val widgetPrefs =
                context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE)
            // The title is stored under appwidget_<id> in this prefs file and is removed again in
            // onDeleted; a missing entry falls back to the default title resource.
            val title: String = widgetPrefs.getString(
                "appwidget_$appWidgetId",
                null,
            ) ?: context.getString(R.string.default_widget_title)
            val projectColorFromPreferences = WidgetPrefs.getProjectColor(appWidgetId, context)
            // The stored colour is expected as hex digits without the leading #, so a stored
            // 3366FF parses as #3366FF; Color.parseColor throws IllegalArgumentException for text
            // that is not a valid colour.
            val projectColor = Color.parseColor("#$projectColorFromPreferences")
            val sharedPreferences = context.getSharedPreferences("DARK_MODE_", Context.MODE_PRIVATE)
            // Per-widget dark-mode flag stored under DARK_MODE_<id>; it picks which text colour
            // tints the icon below.
            val isDarkMode = sharedPreferences.getBoolean("DARK_MODE_$appWidgetId", defaultValue)
            @ColorInt var drawableColor = 0
            if (isDarkMode) {
                drawableColor = context.resources.getColor(R.color.colorText, null)
            } else {
                drawableColor = context.resources.getColor(R.color.widgetTextColor, null)
            }

            // Set the header title
            views.setTextViewText(R.id.appwidget_title, title)

            // Set the appearance according to the chosen color mode
            views.setInt(
                R.id.icon_wrap,
                "setColorFilter",
                drawableColor,
            )

            // The project colour fills the widget body, so the list background follows the chosen
            // project.
            views.setInt(
                R.id.view_widget,
                "setBackgroundColor",
                projectColor,
            )

            // ProjectId for further use
            val projectId = WidgetPrefs.getProjectId(appWidgetId, context)
            // projectId and projectClassName travel as extras on the quick-add intent and on every
            // action broadcast, and they also pick the web path for the logo link.
            val projectClassName = WidgetPrefs.getProjectClass(appWidgetId, context)

            // INTENT on click to WidgetLayout
            val widgetQuickAddIntent = Intent(context, QuickAddActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("appWidgetProjectId", projectId)
                putExtra("com.meldalin.android.widget.CLASS", projectClassName)
                // NEW_TASK is required to start an activity from a non-Activity context;
                // NO_HISTORY and MULTIPLE_TASK keep the quick-add screen out of the back stack and
                // open it in a fresh task each time.
                addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                    or Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                )
            }

            // FLAG_CANCEL_CURRENT discards any earlier quick-add PendingIntent for this widget id,
            // so its extras are always the current ones.
            val widgetPendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                widgetQuickAddIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE,
            )

            // Tapping the header area opens quick-add for this widget's project.
            views.setOnClickPendingIntent(R.id.header_wrap, widgetPendingIntent)

            // INTENT on close to RefreshAction
            val refreshIntent = Intent(context, MeldalinWidget::class.java).apply {
                AppHelpers.setAction(this, WidgetAction.REFRESH_ACTION)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("appWidgetProjectId", projectId)
                putExtra("com.meldalin.android.widget.CLASS", projectClassName)
            }

            // All broadcasts back to this receiver share the same component and request code, so
            // they stay separate PendingIntents only while their intents differ in action, because
            // Android ignores extras when matching PendingIntents; FLAG_UPDATE_CURRENT then
            // refreshes each one's extras on every rebuild.
            val refreshPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                refreshIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

            // The close button sends REFRESH_ACTION, which onReceive answers with
            // WidgetHelpers.updateWidget.
            views.setOnClickPendingIntent(R.id.close, refreshPendingIntent)

            // INTENT on title to Launch dialog layout
            val widgetClickIntent = Intent(context, WidgetDialogActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            val detailPendingIntent: PendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                widgetClickIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // Tapping the title opens WidgetDialogActivity for this widget id.
            views.setOnClickPendingIntent(R.id.appwidget_title, detailPendingIntent)

            // INTENT on nozbecom click
            val projectPathSegmentEnum = when (projectClassName.toString()) {
                "project" -> "#projects-$projectId"
                "context" -> "#contexts-$projectId"
                else -> "#na"
            }

            val url = "https://app.meldalin.com/$projectPathSegmentEnum"
            // The link opens inside CordovaApp as a VIEW intent rather than in a browser.
            val newIntent = Intent(context, CordovaApp::class.java).apply {
                action = "android.intent.action.VIEW"
                data = Uri.parse(url)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val newPendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                newIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // Tapping the logo opens the project or context in the app.
            views.setOnClickPendingIntent(R.id.logo, newPendingIntent)

            // INTENT on back
            val backListIntent = Intent(context, MeldalinWidget::class.java).apply {
                AppHelpers.setAction(this, WidgetAction.BACK_ACTION)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("appWidgetProjectId", projectId)
                putExtra("com.meldalin.android.widget.CLASS", projectClassName)
            }
            val backPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                backListIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // BACK_ACTION clears the selection and returns from the action menu to the list.
            views.setOnClickPendingIntent(R.id.back_task, backPendingIntent)

            // INTENT on done
            val doneListIntent = Intent(context, MeldalinWidget::class.java).apply {
                AppHelpers.setAction(this, WidgetAction.DONE_ACTION)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("appWidgetProjectId", projectId)
                putExtra("com.meldalin.android.widget.CLASS", projectClassName)
            }
            val donePendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                doneListIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // DONE_ACTION completes every selected task, not just the first one.
            views.setOnClickPendingIntent(R.id.done_task, donePendingIntent)

            // INTENT on edit
            val editListIntent = Intent(context, MeldalinWidget::class.java).apply {
                AppHelpers.setAction(this, WidgetAction.EDIT_ACTION)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("appWidgetProjectId", projectId)
                putExtra("com.meldalin.android.widget.CLASS", projectClassName)
            }
            val editPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                editListIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // EDIT_ACTION opens the first selected task in the app.
            views.setOnClickPendingIntent(R.id.edit_task, editPendingIntent)

            // INTENT on star
            val starListIntent = Intent(context, MeldalinWidget::class.java).apply {
                AppHelpers.setAction(this, WidgetAction.STAR_ACTION)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("appWidgetProjectId", projectId)
                putExtra("com.meldalin.android.widget.CLASS", projectClassName)
            }
            val starPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                starListIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // STAR_ACTION sends the negated stored value for the first selected task to the
            // server.
            views.setOnClickPendingIntent(R.id.star_task, starPendingIntent)

            // INTENT on add comment
            val commentListIntent = Intent(context, MeldalinWidget::class.java).apply {
                AppHelpers.setAction(this, WidgetAction.COMMENT_ACTION)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("appWidgetProjectId", projectId)
                putExtra("com.meldalin.android.widget.CLASS", projectClassName)
            }
            val commendPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                commentListIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // COMMENT_ACTION opens the comment screen for the first selected task.
            views.setOnClickPendingIntent(R.id.comment_task, commendPendingIntent)

            // INTENT on list item click
            val listItemClick = Intent(context, MeldalinWidget::class.java).apply {
                AppHelpers.setAction(this, WidgetAction.LIST_CLICK)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }

            // onReceive reads ITEM_TASK_ID and ITEM_TASK_NEXT from the clicked row's fill-in
            // intent merged into this template; the template has to be mutable for fill-in extras
            // to be added.
            val listItemClickPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                listItemClick,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            views.setPendingIntentTemplate(R.id.widget_list, listItemClickPendingIntent)

            WidgetHelpers.fetchTasks(appWidgetId, context, views)
        }
        /**
         * Picks between two failure toasts: no active network, or an active network with none of
         * Wi-Fi, cellular or Ethernet transport, gives the no-connection message; otherwise the
         * request is reported as failed. The result helpers call it when a server response is
         * blank.
         */
        internal fun showNetworkToast(context: Context) {
            // Used to identify whether the device is online (to view an error if there is no connection)
            val connManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connManager.activeNetwork
            val capabilities = network?.let { connManager.getNetworkCapabilities(it) }
            // Elvis binds tighter than ||, so each null capability check becomes false before the
            // OR; with no active network all three terms are false.
            val hasTransport = (
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                ?: false ||
                    (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false) ||
                    (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ?: false)
            )

            if (!hasTransport) {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.widget_no_connection),
                    Toast.LENGTH_LONG,
                ).show()
            } else {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.widget_failed_toast),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }

        /**
         * Drops the whole selection for this widget, switches from the action menu back to the
         * task list, re-renders the list and pushes the views to AppWidgetManager.
         */
        private fun resetListView(appWidgetId: Int, context: Context) {
            val sharedPreferences =
                context.getSharedPreferences("List_$appWidgetId", Context.MODE_PRIVATE)
            // apply updates the in-memory prefs at once and the disk later, so any later read of
            // List_<id> in this process already sees it empty.
            sharedPreferences.edit().clear().apply()
            val views = RemoteViews(
                context.packageName,
                R.layout.meldalin_widget,
            )
            val appWidgetManager = AppWidgetManager.getInstance(context)
            views.setViewVisibility(R.id.menu_wrap, View.GONE)
            views.setViewVisibility(R.id.view_widget, View.VISIBLE)
            WidgetHelpers.renderTaskList(appWidgetId, context, views)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Handles the response string of a star request: a non-blank body is parsed as JSON and
         * its name field fills the task-added toast; a blank body means nothing came back, so
         * showNetworkToast explains why.
         */
        fun showAddTaskResult(
            widget: MeldalinWidget,
            context: Context,
            appWidgetId: Int,
            response: String,
        ) {
            if (response.trim().isNotEmpty()) {
                // Only a format mismatch in the toast string is caught; a JSONException from
                // parsing passes to the caller, but the finally block refreshes the widget in
                // every case.
                try {
                    val responseJSON = JSONObject(response)
                    Toast.makeText(
                        context,
                        context.resources?.getString(
                            R.string.task_added_toast,
                            responseJSON.get("name"),
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                } catch (e: FormatFlagsConversionMismatchException) {
                    e.printStackTrace()
                } finally {
                    WidgetHelpers.updateWidget(appWidgetId, context)
                }
            } else showNetworkToast(context)
        }

        /**
         * Handles one done request's response: on a non-blank body the task id is removed from the
         * given preferences and the cached tasks are re-rendered before the toast; a blank body
         * leaves the preferences untouched and shows showNetworkToast instead.
         */
        fun showDoneTaskResult(
            widget: MeldalinWidget,
            sharedPreferences: SharedPreferences,
            checkedTaskId: String,
            context: Context,
            appWidgetId: Int,
            response: String,
        ) {
            if (response.trim().isNotEmpty()) {
                // Removing before re-rendering keeps the finished task out of the redrawn list;
                // DONE_ACTION hands the Tasks_<id> cache to its callback, so this drops the task's
                // stored JSON.
                sharedPreferences.edit().remove((checkedTaskId)).apply()
                WidgetHelpers.renderCachedTasks(appWidgetId, context)
                try {
                    val responseJSON = JSONObject(response)
                    Toast.makeText(
                        context,
                        context.resources?.getString(
                            R.string.task_finished_toast,
                            responseJSON.get("name"),
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                } catch (e: FormatFlagsConversionMismatchException) {
                    e.printStackTrace()
                } finally {
                    WidgetHelpers.updateWidget(appWidgetId, context)
                }
            } else showNetworkToast(context)
        }

        /**
         * Toggles one task in the List_<id> selection, keyed by task id with the row's checked
         * value, then picks the layout from how many tasks are now selected. Example: tapping task
         * A gives one entry and the full action menu; tapping B gives two and hides comment, edit
         * and star; tapping A again drops back to one and brings them back; removing the last
         * entry shows the list again.
         */
        private fun toggleListItem(
            context: Context,
            appWidgetId: Int,
            itemId: String?,
            checked: Boolean,
        ) {
            val sharedPreferences =
                context.getSharedPreferences("List_$appWidgetId", Context.MODE_PRIVATE)

            // A present key means the row is already selected, so a second tap removes it whatever
            // the checked value says.
            if (!sharedPreferences.contains(itemId)) {
                sharedPreferences.edit().putBoolean(itemId, checked).apply()
            } else {
                sharedPreferences.edit().remove(itemId).apply()
            }

            val views = RemoteViews(
                context.packageName,
                R.layout.meldalin_widget,
            )
            val appWidgetManager = AppWidgetManager.getInstance(context)

            when {
                sharedPreferences.all.size == 1 -> {
                    views.setViewVisibility(R.id.menu_wrap, View.VISIBLE)
                    views.setViewVisibility(R.id.view_widget, View.GONE)
                    views.setViewVisibility(R.id.comment_task, View.VISIBLE)
                    views.setViewVisibility(R.id.edit_task, View.VISIBLE)
                    views.setViewVisibility(R.id.star_task, View.VISIBLE)
                }
                // Comment, edit and star act only on the first selected task, so they are hidden
                // while more than one task is selected.
                sharedPreferences.all.size > 1 -> {
                    views.setViewVisibility(R.id.comment_task, View.GONE)
                    views.setViewVisibility(R.id.edit_task, View.GONE)
                    views.setViewVisibility(R.id.star_task, View.GONE)
                }
                else -> {
                    views.setViewVisibility(R.id.menu_wrap, View.GONE)
                    views.setViewVisibility(R.id.view_widget, View.VISIBLE)
                }
            }
            // The list is re-rendered into these views before they are applied to the widget.
            WidgetHelpers.renderTaskList(appWidgetId, context, views)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Runs for each widget id the system or a caller asks to refresh; a null id array does
     * nothing. commit clears the selection synchronously, so each rebuild starts with no task
     * selected.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?,
    ) {
        appWidgetIds?.forEach { appWidgetId ->
            val sharedPreferences =
                context.getSharedPreferences("List_$appWidgetId", Context.MODE_PRIVATE)
            sharedPreferences.edit().clear().commit()

            buildWidgetViews(context, appWidgetId)
        }
    }

    /**
     * Reads the widget id, using INVALID_APPWIDGET_ID when the extra is absent. Intents with no
     * action are ignored entirely, including the call to super.onReceive.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        )
        val receivedAction = intent.action
        if (receivedAction != null) {
            val taskId = intent.getStringExtra("ITEM_TASK_ID")
            val checkedTaskNext = intent.getBooleanExtra("ITEM_TASK_NEXT", false)
            // The action string must equal a constant's name exactly; any string that matches none
            // is handled as REFRESH_ACTION.
            val action = WidgetAction.values().find { it.name == receivedAction } ?: WidgetAction.REFRESH_ACTION
            when (action) {
                WidgetAction.LIST_CLICK -> {
                    // taskId and the checked flag come from the list row's fill-in extras; with no
                    // flag extra, checked defaults to false.
                    toggleListItem(context, appWidgetId, taskId, checkedTaskNext)
                }

                WidgetAction.ADD_TASK -> {
                    val sharedPreferences =
                        context.getSharedPreferences("Tasks_$appWidgetId", Context.MODE_PRIVATE)
                    val mEditor = sharedPreferences.edit()

                    // ADD_TASK_ID carries a whole task as JSON; it is cached in Tasks_<id> under
                    // the task's id, so adding the same task twice overwrites one entry. Malformed
                    // JSON is logged and nothing is stored.
                    intent.getStringExtra("ADD_TASK_ID")?.let {
                        try {
                            val task = TaskItem(JSONObject(it))
                            val checkedTaskId = task.id
                            mEditor.putString(checkedTaskId, it).apply()
                            WidgetHelpers.renderCachedTasks(appWidgetId, context)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                WidgetAction.DONE_ACTION -> {
                    val sharedPreferences =
                        context.getSharedPreferences("Tasks_$appWidgetId", Context.MODE_PRIVATE)
                    // The ids are copied into an array before resetListView below clears the
                    // selection, so the loop still sees them.
                    val selectedTaskList =
                        WidgetPrefs.getSelectionPrefs(appWidgetId, context).all.keys.toTypedArray()

                    val settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                    // With no stored token, the placeholder default is sent as the token.
                    val apiTokenString = settings.getString("apiToken", "<error>")!!
                    // One independent request per selected task; each result reaches a
                    // DoneTaskCallback built for that task id, so one failure does not stop the
                    // others.
                    selectedTaskList.iterator().forEach { checkedTaskId ->

                        // The request runs on the registry's scheduler, and its result is
                        // delivered on the main thread.
                        Maybe.fromCallable(
                            TaskFetcher(
                                1,
                                checkedTaskId,
                                apiTokenString,
                            ),
                        )
                            .subscribeOn(SchedulerRegistry.getScheduler())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                DoneTaskCallback(this, sharedPreferences, checkedTaskId, context, appWidgetId),
                                WidgetErrorHandler(context, 1),
                            )
                    }
                    // Runs right after subscribing, not after the responses, so the menu closes
                    // and the selection clears while the requests are still in flight.
                    resetListView(appWidgetId, context)
                }
                WidgetAction.REFRESH_ACTION -> {
                    // Reads the same extra as appWidgetId above, so it holds the same single id.
                    val widgetIds = intent.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID,
                    )
                    WidgetHelpers.updateWidget(widgetIds, context)
                }
                WidgetAction.BACK_ACTION -> {
                    // Clears the selection and shows the list first; the WIDGET_IDS_KEY array,
                    // when present, then rebuilds those widgets, and when absent getIntArray gives
                    // null and onUpdate does nothing.
                    resetListView(appWidgetId, context)
                    val extras = intent.extras
                    if (extras != null) {
                        val mAppWidgetIds = extras.getIntArray("WIDGET_IDS_KEY")
                        onUpdate(context, AppWidgetManager.getInstance(context), mAppWidgetIds)
                    }
                }
                WidgetAction.EDIT_ACTION -> {
                    // Selection map from the per-widget selection prefs; only its first key is
                    // used below.
                    val selectedTaskList = WidgetPrefs.getSelectionPrefs(appWidgetId, context).all

                    val projectId = WidgetPrefs.getProjectId(appWidgetId, context)
                    val projectClassName = WidgetPrefs.getProjectClass(appWidgetId, context)

                    val projectPathSegmentEnum = when (projectClassName.toString()) {
                        "project" -> "#projects-$projectId"
                        "context" -> "#contexts-$projectId"
                        else -> "#na"
                    }
                    val newIntent = Intent(context, CordovaApp::class.java).apply {
                        this.action = "android.intent.action.VIEW"
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    if (selectedTaskList.keys.toTypedArray().isNotEmpty()) {
                        newIntent.data =
                            Uri.parse("https://app.meldalin.com/$projectPathSegmentEnum/task-${selectedTaskList.keys.toTypedArray()[0]}")

                        // The first selected id is already in List_ prefs, so this call removes it
                        // from the selection. An empty selection only opens the app.
                        toggleListItem(
                            context,
                            appWidgetId,
                            selectedTaskList.keys.toTypedArray()[0].toString(),
                            true,
                        )
                    }

                    // Without a selection the intent has no data and just opens CordovaApp;
                    // NEW_TASK is needed because a receiver context is not an Activity.
                    context.startActivity(newIntent)
                }
                WidgetAction.COMMENT_ACTION -> {
                    val sharedPreferences =
                        context.getSharedPreferences("List_$appWidgetId", Context.MODE_PRIVATE)
                    val selectedTaskList = sharedPreferences.all

                    // This branch does not clear the selection, so the menu stays as it was.
                    if (selectedTaskList.isNotEmpty()) {
                        // Open the comment screen for the selected task
                        val commentIntent = Intent(context, AddCommentActivity::class.java).apply {
                            // The first key of the map is the task id passed to the comment
                            // screen.
                            putExtra("TASK_ID", selectedTaskList.keys.toTypedArray()[0])
                            putExtra("TASK_PRIORITY", true)
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        }
                        context.startActivity(commentIntent)
                    } else {
                        // An empty selection is reported as an error instead of opening the
                        // screen.
                        AppHelpers.reportError(context, Throwable("onCommentTaskClick when there is no taskID"))
                    }
                }
                WidgetAction.STAR_ACTION -> {
                    val sharedPreferences =
                        context.getSharedPreferences("List_$appWidgetId", Context.MODE_PRIVATE)
                    val selectedTaskList = sharedPreferences.all

                    if (selectedTaskList.isNotEmpty()) {
                        val settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                        val apiTokenString = settings.getString("apiToken", "<error>")!!

                        // Values are the Booleans written by toggleListItem; the first one is
                        // negated before sending, so a stored true sends false and a stored false
                        // sends true.
                        Maybe.fromCallable(
                            MeldalinTaskFetcher(
                                !(selectedTaskList.values.toTypedArray()[0] as Boolean),
                                selectedTaskList.keys.toTypedArray()[0],
                                apiTokenString,
                            ),
                        )
                            .subscribeOn(SchedulerRegistry.getScheduler())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                Consumer<Any> { response -> showAddTaskResult(this, context, appWidgetId, response as String) },
                                WidgetErrorHandler(context, 0),
                            )
                    } else {
                        // Same error path as the comment action when nothing is selected; the list
                        // is reset either way.
                        AppHelpers.reportError(context, Throwable("onCommentTaskClick when there is no taskID"))
                    }
                    resetListView(appWidgetId, context)
                }
                else -> {
                    // Any other WidgetAction rebuilds the widgets named in WIDGET_IDS_KEY; without
                    // that extra nothing happens.
                    val extras = intent.extras
                    if (extras != null) {
                        val mAppWidgetIds = extras.getIntArray("WIDGET_IDS_KEY")
                        onUpdate(context, AppWidgetManager.getInstance(context), mAppWidgetIds)
                    }
                }
            }
            // Lets AppWidgetProvider dispatch standard widget broadcasts to onUpdate, onDeleted
            // and the other callbacks after the custom branch has run.
            super.onReceive(context, intent)
        }
    }

    /**
     * For each deleted widget, removes the stored title and clears the Tasks_<id> cache and the
     * List_<id> selection, so no title, cache or selection stays behind for those ids.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val sharedPreferences = context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE)
            val mEditor = sharedPreferences.edit()
            mEditor.remove("appwidget_$appWidgetId")
            mEditor.apply()
            // discarding widget cache
            context.getSharedPreferences("Tasks_$appWidgetId", Context.MODE_PRIVATE).edit().clear().apply()
            // discarding task list
            context.getSharedPreferences("List_$appWidgetId", Context.MODE_PRIVATE).edit().clear().apply()
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }
}
