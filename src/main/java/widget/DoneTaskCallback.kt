/*
 * Holds everything showDoneTaskResult needs besides the response: the widget, its preferences, the
 * checked task's id and the widget id. They are fixed when the request is made, so the result is
 * shown for the widget and task it was sent for.
 */
package widget

import android.content.Context
import android.content.SharedPreferences
import com.meldalin.mobile.widgets.main.MeldalinWidget
import io.reactivex.functions.Consumer

/**
 * Success callback of one DONE request: the response text goes to showDoneTaskResult.
 */
class DoneTaskCallback(
    private val widget: MeldalinWidget,
    private val sharedPreferences: SharedPreferences,
    private val checkedTaskId: String,
    private val context: Context,
    private val appWidgetId: Int,
) : Consumer<Any> {

    override fun accept(response: Any) {
        // The response must be a String; anything else fails the cast.
        MeldalinWidget.showDoneTaskResult(widget, sharedPreferences, checkedTaskId, context, appWidgetId, response as String)
    }
}
