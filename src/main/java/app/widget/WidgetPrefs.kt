/*
 * Stores each home-screen widget's project settings in one preferences file, with every key ending
 * in the widget id so several widgets coexist. saveProject writes name, id, group and colour
 * together, and clearWidget removes the same keys plus the loading flag. The project getters are
 * aliases that read the same keys as getIdOrName, getScreen and getProjectColor. Writes use apply,
 * so they reach disk in the background while later reads in the same process see them at once.
 */
package app.widget

import android.content.Context
import android.content.SharedPreferences
import app.meldalin.Project

/**
 * Per-widget settings, each key ending in the widget id. The selection lives in its own List_ file.
 */
object WidgetPrefs {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("com.meldalin.android.widget.MeldalinWidget", Context.MODE_PRIVATE)

    fun setLoading(widgetId: Int, context: Context) {
        // Only set to true here; clearWidget is what removes it.
        prefs(context).edit().putBoolean("appwidget_loading_$widgetId", true).apply()
    }

    /**
     * getString is declared nullable, so the elvis guarantees a non-null String; a widget with
     * nothing stored gets an empty string.
     */
    fun getIdOrName(widgetId: Int, context: Context): String =
        prefs(context).getString("appwidget_id_$widgetId", "") ?: ""

    fun getScreen(widgetId: Int, context: Context): String =
        prefs(context).getString("appwidget_class_$widgetId", "") ?: ""

    /**
     * Reads the key that saveProject fills with the project's id.
     */
    fun getProjectId(appWidgetId: Int, context: Context): String = getIdOrName(appWidgetId, context)

    /**
     * Reads the key that saveProject fills with the project's groupId.
     */
    fun getProjectClass(appWidgetId: Int, context: Context): String = getScreen(appWidgetId, context)

    /**
     * Hex without '#'; a widget with no stored colour gets the default one.
     */
    fun getProjectColor(appWidgetId: Int, context: Context): String =
        prefs(context).getString("appwidget_color_$appWidgetId", null) ?: context.getString(R.string.default_color)

    fun getColorPrimary(widgetId: Int, context: Context): String = getProjectColor(widgetId, context)

    /**
     * A file per widget, named from its id. clearWidget leaves this file untouched.
     */
    fun getSelectionPrefs(appWidgetId: Int, context: Context): SharedPreferences =
        context.getSharedPreferences("List_$appWidgetId", Context.MODE_PRIVATE)

    /**
     * Drops the widget's title, target, mode, colour and loading flag. Its dark mode choice stays.
     */
    @JvmStatic
    fun clearWidget(appWidgetId: Int, context: Context) {
        // Only keys carrying this widget's id are removed, so other widgets keep their settings.
        prefs(context).edit()
            .remove("appwidget_$appWidgetId")
            .remove("appwidget_id_$appWidgetId")
            .remove("appwidget_class_$appWidgetId")
            .remove("appwidget_color_$appWidgetId")
            .remove("appwidget_loading_$appWidgetId")
            .apply()
    }

    @JvmStatic
    fun saveProject(context: Context, appWidgetId: Int, project: Project) {
        prefs(context).edit()
            .putString("appwidget_$appWidgetId", project.name)
            .putString("appwidget_id_$appWidgetId", project.id)
            .putString("appwidget_class_$appWidgetId", project.groupId)
            .putString("appwidget_color_$appWidgetId", project.color ?: context.getString(R.string.default_color))
            .apply()
    }

    /**
     * Takes the title and colour from the server's copy of the widget's project. It neither redraws
     * nor fetches, since it runs inside a fetch.
     */
    fun setOffline(context: Context, widgetId: Int, project: Project) = saveProject(context, widgetId, project)
}
