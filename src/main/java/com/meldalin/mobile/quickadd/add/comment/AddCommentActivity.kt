/*
 * A screen for adding a comment to an existing task. When the TASK_ID extra is present, onCreate
 * loads that task in the background, locks the screen for the widget, and switches it into comment
 * editing. onSendClick posts the comment through TaskOperation, using taskId as the target, then
 * closes the screen without waiting for the reply. Back with unsaved text asks for confirmation
 * first.
 */
package com.meldalin.mobile.quickadd.add.comment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.widget.Toast
import callbacks.ActivityCallbacks
import com.meldalin.mobile.R
import com.meldalin.mobile.quickadd.DismissDialogClickListener
import com.meldalin.mobile.quickadd.QuickAddActivityTemplate
import com.meldalin.mobile.quickadd.QuickAddDialogClickListener
import app.network.meldalin.TaskFetcher
import app.network.meldalin.TaskOperation
import app.schedulers.SchedulerRegistry
import app.util.AppHelpers
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers

open class AddCommentActivity : QuickAddActivityTemplate() {

    /**
     * Holds the TASK_ID extra from onCreate and stays null when that extra is absent; onSendClick
     * uses it as the target of the comment.
     */
    @JvmField
    var taskId: String? = null

    final override fun onBackPressed() {
        // An empty comment closes the screen at once; otherwise a dialog asks before discarding
        // the text.
        if (comment.isNotEmpty()) {
            val confirmCancel = AlertDialog.Builder(
                ContextThemeWrapper(this, R.style.DarkAlertDialog)
            ).create()

            confirmCancel.setTitle(R.string.quick_add_cancel_dialog_title)
            confirmCancel.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                DismissDialogClickListener(1)
            )
            confirmCancel.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.quick_add_cancel_dialog_confirm),
                QuickAddDialogClickListener(this, 3)
            )

            confirmCancel.show()
        } else {
            finish()
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // skipDraftSave and the offline check both run before super.onCreate. Being offline only
        // shows a toast here; unlike QuickAddActivity, this screen still opens normally.
        skipDraftSave()
        if (!isNetworkAvailable()) {
            Toast.makeText(
                applicationContext, R.string.error_offline, Toast.LENGTH_SHORT
            ).show()
        }

        super.onCreate(savedInstanceState)

        // Without the TASK_ID extra, none of the fetching, locking or comment-editing setup below
        // happens.
        if (intent.extras != null && intent.hasExtra("TASK_ID")) {
            taskId = intent.extras?.getString("TASK_ID")
            lockForWidget()
            // The fetched task and any error go to two separate ActivityCallbacks instances bound
            // to this activity.
            Maybe.fromCallable(
                TaskFetcher(
                    0,
                    taskId,
                    applicationContext
                        .getSharedPreferences("Settings", Context.MODE_PRIVATE)
                        .getString("apiToken", "<error>"))
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(SchedulerRegistry.getScheduler())
                .subscribe(
                    ActivityCallbacks(this, 1),
                    ActivityCallbacks(this, 2),
                )
            // These run right after subscribing, before the task fetch has returned.
            changeQuickAdd()
            setCommentEditing()
        }
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Focus is set only after onCreate and the base onPostCreate have both finished.
        focusComment()
    }

    final override fun onSendClick() {
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val caps = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }

        // Same transport test as QuickAddActivity: missing capabilities count as offline.
        val offline = if (caps != null) {
            !(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        } else {
            true
        }

        if (offline) {
            Toast.makeText(applicationContext, R.string.error_offline, Toast.LENGTH_SHORT).show()
        } else {
            // taskId and comment are copied to locals so the request and its error message keep
            // these values after finish().
            val endpoint = taskId
            val message = comment

            // A success value other than true is reported as an error naming the task, for example
            // "comment not added to task 42" when taskId is "42".
            Maybe.fromCallable(
                TaskOperation(
                    0,
                    apiToken,
                    endpoint,
                    "markdown",
                    message
                )
            )
                .subscribeOn(SchedulerRegistry.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { sent -> if (sent != true) AppHelpers.reportError(applicationContext, Throwable("comment not added to task $endpoint")) },
                    ActivityCallbacks(this, 0),
                )

            // The screen closes right after subscribing, so the result is handled after it is
            // gone.
            finish()
        }
    }
}
