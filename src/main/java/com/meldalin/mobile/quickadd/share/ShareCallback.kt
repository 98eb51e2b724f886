/*
 * Receives the outcome of the share POST. A response goes to ShareUploadRunnable and a network
 * failure to ShareTaskRunnable, both run on the activity's UI thread. In either case the ongoing
 * notification with id 1 is cancelled.
 */
package com.meldalin.mobile.quickadd.share

import android.app.NotificationManager
import android.content.Context
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class ShareCallback(@JvmField val activity: ShareActivity) : Callback {

    override fun onResponse(call: Call, response: Response) {
        activity.runOnUiThread(ShareUploadRunnable(this, response))
        val notiEdit = activity.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notiEdit.cancel(1)
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(ShareTaskRunnable(this, 0))
        val notiEdit = activity.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notiEdit.cancel(1)
        e.printStackTrace()
    }
}
