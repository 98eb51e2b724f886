/*
 * Shows a dialog for choosing what a home-screen widget displays and for flipping its light or
 * dark look. onCreateDialog inflates the layout, binds the four view fields, colors them through
 * applyThemeColors, and wires the toggle button to toggleDarkMode and list taps to
 * chooseWidgetType. List positions 0 to 4 are written straight to shared preferences by
 * saveWidgetConfig, which sets RESULT_OK and dismisses. Other positions start
 * WidgetConfigureActivity and set configureStarted so that onDismiss keeps the host activity open.
 * The theme choice is kept per widget under the key "DARK_MODE_" plus the widget id, and both the
 * dialog and the widget read it.
 */
package app.widget.configure

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldalin.mobile.widgets.R
import com.meldalin.mobile.widgets.main.MeldalinWidget
import com.meldalin.mobile.widgets.main.configure.WidgetConfigureActivity
import app.widget.WidgetHelpers

class WidgetModeDialog : DialogFragment() {

    /**
     * Set only when WidgetConfigureActivity is launched, read by onDismiss to decide whether to
     * finish the host activity, and cleared again by onResume.
     */
    private var configureStarted = false
    /**
     * These views are bound in onCreateDialog before applyThemeColors first runs; touching them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var listView: ListView
    lateinit var title: TextView
    private lateinit var modeToggleButton: ImageButton
    lateinit var layout: ConstraintLayout

    companion object {
        fun toggleDarkMode(context: Context, appWidgetId: Int, setupDialogFragment: WidgetModeDialog, array: Array<String>) {
            val sharedPreferences = context.getSharedPreferences("DARK_MODE_", Context.MODE_PRIVATE)
            val isFromSettings = sharedPreferences.contains("DARK_MODE_" + appWidgetId)

            val systemDark = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            // With no stored entry, the current value falls back to the system night flag, so the
            // first tap always stores the opposite of the system theme.
            val toggleValue = sharedPreferences.getBoolean("DARK_MODE_" + appWidgetId, systemDark)

            val editor = sharedPreferences.edit()
            // Going back to the system's theme on Android 10+ drops the stored choice so the widget follows the system theme again
            if (isFromSettings && !toggleValue == systemDark && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // Example: system light (systemDark false) and stored true. Then !true is false,
                // which equals systemDark, so the key is removed and applyThemeColors takes its
                // isDefault path.
                editor.remove("DARK_MODE_" + appWidgetId)
            } else {
                editor.putBoolean("DARK_MODE_" + appWidgetId, !toggleValue)
            }
            // apply() updates the in-memory preferences at once, so the applyThemeColors call
            // below already sees the new value.
            editor.apply()

            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

            setupDialogFragment.applyThemeColors(appWidgetId, context, array)

            val appWidgetManager = AppWidgetManager.getInstance(setupDialogFragment.activity)
            // Both calls come after the preference write, so anything they read from "DARK_MODE_"
            // gets the updated choice.
            WidgetHelpers.renderCachedTasks(appWidgetId, context)
            MeldalinWidget.buildWidgetViews(setupDialogFragment.activity, appWidgetId)
        }

        fun chooseWidgetType(context: Context, setupDialogFragment: WidgetModeDialog, appWidgetId: Int, activity: Activity?, configureContext: Context, which: Int) {
            // Only a Wi-Fi, cellular or Ethernet transport counts as online. With no active
            // network, or only other transports, a toast is shown and nothing is saved.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            val actNw = if (network != null) connectivityManager.getNetworkCapabilities(network) else null
            val isOnline = actNw != null
                    && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            if (!isOnline) {
                Toast.makeText(context, R.string.error_no_internet_to_change_widget_mode, Toast.LENGTH_SHORT).show()
            } else when (which) {
                0 -> {
                    val value = setupDialogFragment.resources.getString(R.string.widget_mode_next_action)
                    setupDialogFragment.saveWidgetConfig(value, "next_action", appWidgetId, context, activity!!, false)
                }
                1 -> {
                    val value = setupDialogFragment.resources.getString(R.string.widget_mode_inbox)
                    // Inbox is the only mode that passes buildViews true, which also copies the
                    // stored inbox id for this widget.
                    setupDialogFragment.saveWidgetConfig(value, "inbox", appWidgetId, context, activity!!, true)
                }
                2 -> {
                    val value = setupDialogFragment.resources.getString(R.string.widget_mode_today)
                    setupDialogFragment.saveWidgetConfig(value, "today", appWidgetId, context, activity!!, false)
                }
                3 -> {
                    val value = setupDialogFragment.resources.getString(R.string.widget_mode_today_overdue)
                    setupDialogFragment.saveWidgetConfig(value, "today_overdue", appWidgetId, context, activity!!, false)
                }
                4 -> {
                    val value = setupDialogFragment.resources.getString(R.string.widget_mode_this_week)
                    setupDialogFragment.saveWidgetConfig(value, "this_week", appWidgetId, context, activity!!, false)
                }
                else -> {
                    val configIntent = Intent(configureContext, WidgetConfigureActivity::class.java)
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // The raw list position, not a class string, is passed on, and request code 1
                    // is used for the result.
                    configIntent.putExtra("com.meldalin.android.widget.CLASS", which)
                    setupDialogFragment.activity.startActivityForResult(configIntent, 1)
                    // Keeps onDismiss from finishing the host while the configure screen is open;
                    // onResume clears this when the host comes back.
                    setupDialogFragment.configureStarted = true
                }
            }
        }
    }

    /**
     * Writes keys suffixed with the widget id, so widget 42 gets "appwidget_42" (display name),
     * "appwidget_class_42" (mode key), a default color and a loading flag set to true. It then
     * rebuilds the widget views, reports RESULT_OK with the id to the host activity and dismisses.
     */
    private fun saveWidgetConfig(value: String, widgetClass: String, appWidgetId: Int, context: Context, activity: Activity, buildViews: Boolean) {
        val prefs = context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("appwidget_" + appWidgetId, value)
        editor.putString("appwidget_class_" + appWidgetId, widgetClass)
        editor.putString("appwidget_color_" + appWidgetId, resources.getString(R.string.widget_mode_color_default))
        editor.putBoolean("appwidget_loading_" + appWidgetId, true)
        if (buildViews) {
            val settingsPrefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            // A missing or null inboxId becomes an empty string, so the put below always stores a
            // non-null value.
            val id = settingsPrefs.getString("inboxId", "") ?: ""
            editor.putString("appwidget_id_" + appWidgetId, id)
        }
        editor.apply()

        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        resultValue.putExtra("com.meldalin.android.widget.CLASS", widgetClass)

        AppWidgetManager.getInstance(context)
        MeldalinWidget.buildWidgetViews(context, appWidgetId)

        val widgetCreatedIntent = Intent()
        widgetCreatedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // RESULT_OK carrying EXTRA_APPWIDGET_ID is the answer a widget configuration activity
        // gives the launcher. The dismiss that follows reaches onDismiss, which finishes the host
        // because configureStarted is still false.
        activity.setResult(Activity.RESULT_OK, widgetCreatedIntent)
        dismiss()
    }

    /**
     * Recolors android.R.id.text1 on every getView call, so recycled rows also get the current
     * color.
     */
    class TextColorAdapter(private val textColor: Int, context: Context, items: Array<String>) : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val currentView = super.getView(position, convertView, parent)
            val textView = currentView!!.findViewById<TextView>(android.R.id.text1)

            textView.setTextColor(textColor)

            return currentView
        }
    }

    private fun applyThemeColors(appWidgetId: Int, context: Context, items: Array<String>) {
        val sharedPreferences = context.getSharedPreferences("DARK_MODE_", Context.MODE_PRIVATE)
        // No stored choice on Android 10+: follow the system theme
        val isDefault = !sharedPreferences.contains("DARK_MODE_" + appWidgetId) && Build.VERSION.SDK_INT > Build.VERSION_CODES.P

        val isDarkMode =
                if (isDefault) (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                else context.getSharedPreferences("DARK_MODE_", Context.MODE_PRIVATE).getBoolean("DARK_MODE_" + appWidgetId, (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

        // Dark uses meldalinColor as background and widgetBackgroundColor as text, and light swaps
        // that pair. The icon is meldalin_background while the system theme is followed, otherwise
        // it is the explicit dark or light mode icon.
        val colors = if (isDarkMode) {
            val bg = resources.getColor(R.color.meldalinColor, null)
            val fg = resources.getColor(R.color.widgetBackgroundColor, null)
            val icon = if (isDefault) resources.getDrawable(R.drawable.meldalin_background, null) else resources.getDrawable(R.drawable.meldalin_dark_mode, null)
            Triple(bg, fg, icon)
        } else {
            val bg = resources.getColor(R.color.widgetBackgroundColor, null)
            val fg = resources.getColor(R.color.meldalinColorDark, null)
            val icon = if (isDefault) resources.getDrawable(R.drawable.meldalin_background, null) else resources.getDrawable(R.drawable.meldalin_light_mode, null)
            Triple(bg, fg, icon)
        }
        val (layoutColor, textColor, icon) = colors

        layout.setBackgroundColor(layoutColor)
        title.setTextColor(textColor)
        modeToggleButton.setColorFilter(textColor)
        modeToggleButton.setImageDrawable(icon)

        // A fresh adapter is set on each call because TextColorAdapter holds one fixed color.
        listView.adapter = TextColorAdapter(textColor, context, items)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.activity
        val appWidgetId = arguments.getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID)
        // This light-themed wrapper is the context used for every preference read and for the
        // toggle and list handlers, whatever theme the dialog itself gets.
        val preSystemReadyContext = ContextThemeWrapper(this.activity, android.R.style.Theme_DeviceDefault_Light)
        // Unlike applyThemeColors, this check ignores the Android version: a stored value wins,
        // and otherwise the system night flag decides the dialog theme.
        val isDarkModeContextTest = preSystemReadyContext.getSharedPreferences("DARK_MODE_", Context.MODE_PRIVATE).getBoolean("DARK_MODE_" + appWidgetId, ((preSystemReadyContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
        val internalStyle = if (isDarkModeContextTest)
            android.R.style.Theme_DeviceDefault
        else
            android.R.style.Theme_DeviceDefault_Light

        val context = ContextThemeWrapper(this.activity, internalStyle)

        this.activity.setTheme(android.R.style.Theme_DeviceDefault_Light)

        val builder = AlertDialog.Builder(context)

        // The order here fixes the list positions that chooseWidgetType switches on.
        val arr = arrayOf(
                resources.getString(R.string.widget_mode_next_action),
                resources.getString(R.string.widget_mode_inbox),
                resources.getString(R.string.widget_mode_today),
                resources.getString(R.string.widget_mode_today_overdue),
                resources.getString(R.string.widget_mode_this_week),
                resources.getString(R.string.widget_mode_task),
                resources.getString(R.string.widget_mode_project)
        )

        val inflater = this.activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_mode, null)

        listView = view!!.findViewById(R.id.dialog_mode_listview)
        title = view.findViewById(R.id.dialog_mode_title)
        modeToggleButton = view.findViewById(R.id.dialog_mode_toggle_mode)
        layout = view.findViewById(R.id.dialog_mode_layout)

        // Must run after the four findViewById calls above, since it writes to those views.
        applyThemeColors(appWidgetId, preSystemReadyContext, arr)

        title.setText(R.string.widget_choose_type)
        modeToggleButton.setOnClickListener { toggleDarkMode(preSystemReadyContext, appWidgetId, this, arr) }

        // The themed context is passed as configureContext and is only used to build the
        // WidgetConfigureActivity intent.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            chooseWidgetType(preSystemReadyContext, this, appWidgetId, activity, context, position)
        }

        builder.setView(view)

        return builder.create()
    }

    /**
     * Any dismissal, whether by back, outside tap or after saveWidgetConfig, closes the host
     * activity unless the configure screen was started.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (!configureStarted && activity != null) activity.finish()
    }

    override fun onResume() {
        // Cleared before super so that a dismissal after returning from WidgetConfigureActivity
        // finishes the host again.
        configureStarted = false
        super.onResume()
    }

}
