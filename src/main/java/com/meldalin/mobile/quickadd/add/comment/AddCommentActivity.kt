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

open class AddCommentActivity : QuickAddActivityTemplate() {

    @JvmField
    var taskId: String? = null

    final override fun onBackPressed() {
        // The confirmation appears only when the comment has non-whitespace text; otherwise back
        // closes the screen at once.
        if (taskComment.trim().isNotEmpty()) {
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
        // This is called before super.onCreate, so it is already set during the template's
        // creation.
        skipDraftSave()
        // Unlike quick add, being offline here only shows a toast and the screen stays open.
        // Sending checks the network again.
        if (!isNetworkAvailable()) {
            Toast.makeText(
                applicationContext, R.string.error_offline, Toast.LENGTH_SHORT
            ).show()
        }

        super.onCreate(savedInstanceState)

        // Without a TASK_ID extra, taskId stays null: no task is fetched, editing mode is not set,
        // and a later send passes a null endpoint.
        if (intent.extras != null && intent.hasExtra("TASK_ID")) {
            taskId = intent.extras?.getString("TASK_ID")
            lockForWidget()
            z0.b_2(
                TaskFetcher(
                    0,
                    taskId,
                    applicationContext
                        .getSharedPreferences("Settings", Context.MODE_PRIVATE)
                        .getString("apiToken", "<error>"))
            )
                .b(r0.a_2.a())
                .h(E0.a_2.a())
                .a(
                    y0.c_2(
                        ActivityCallbacks(this, 1),
                        ActivityCallbacks(this, 2),
                        w0.a_2.a()
                    )
                )
            changeQuickAdd()
            setCommentEditing()
        }
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Focus is requested after onCreate has finished, including the TASK_ID setup.
        focusComment()
    }

    final override fun onSendClick() {
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val caps = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }

        // This uses the same rule as quick add: offline unless the active network has Wi-Fi,
        // cellular or Ethernet transport.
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
            // The task id and comment are copied into locals before the request is built; the same
            // endpoint also goes to the success callback.
            val endpoint = taskId
            val message = taskComment

            z0.b_2(
                TaskOperation(
                    0,
                    apiToken,
                    endpoint,
                    "markdown",
                    message
                )
            )
                .h(E0.a_2.a())
                .b(r0.a_2.a())
                .a(
                    y0.c_2(
                        com.google.android.datatransport.runtime.scheduling.jobscheduling.e_2(2, this, endpoint),
                        ActivityCallbacks(this, 0),
                        w0.a_2.a()
                    )
                )

            // finish() is reached only on the online path, so an offline send leaves the typed
            // comment on screen.
            finish()
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
