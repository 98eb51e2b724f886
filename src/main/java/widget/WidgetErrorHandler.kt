/*
 * Logs a failed widget request's stack trace to standard error, then has MeldalinWidget show its
 * network toast with the stored context.
 */
package widget

import android.content.Context
import com.meldalin.mobile.widgets.main.MeldalinWidget
import io.reactivex.functions.Consumer

/**
 * Error callback of the widget's requests, kind 0 for star and 1 for done. Both show the widget's
 * failure toast.
 */
class WidgetErrorHandler(private val context: Context, private val kind: Int) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        error.printStackTrace()
        MeldalinWidget.showNetworkToast(context)
    }
}
