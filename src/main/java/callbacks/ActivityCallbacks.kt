/*
 * Routes the comment screen's RxJava results by the kind given at construction. Kind 1 casts the
 * value to a TaskItem and either shows a loading toast or fills the task name. Every other kind
 * casts the value to a Throwable and reports it through AppHelpers. A value of the wrong type for
 * the kind fails its cast with ClassCastException.
 */
package callbacks

import android.widget.Toast
import app.meldalin.TaskItem
import app.util.AppHelpers
import com.meldalin.mobile.R
import com.meldalin.mobile.quickadd.add.comment.AddCommentActivity
import io.reactivex.functions.Consumer

/**
 * The comment screen's callbacks, chosen by kind. Kind 1 takes the loaded task; any other kind (0 for
 * the comment, 2 for the task) takes an error.
 */
class ActivityCallbacks(private val activity: AddCommentActivity, private val kind: Int) : Consumer<Any> {

    override fun accept(value: Any) {
        if (kind == 1) {
            val task = value as TaskItem
            // A failed load gives a task with a blank id.
            if (task.id.isBlank()) {
                Toast.makeText(activity, R.string.error_loading_projects, Toast.LENGTH_SHORT).show()
            } else {
                // The name field is locked, and shows which task the comment goes to.
                activity.setTaskName(task.name)
            }
        } else {
            // The comment screen may already be finished, so the application context is used.
            AppHelpers.reportError(activity.applicationContext, value as Throwable)
        }
    }
}
