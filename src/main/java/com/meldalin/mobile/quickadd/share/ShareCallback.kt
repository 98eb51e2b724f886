package com.meldalin.mobile.quickadd.share

import android.app.NotificationManager
import android.content.Context
import app.http.HttpCall
import app.http.HttpCallback
import java.io.IOException

internal class ShareCallback(val activity: ShareActivity) : HttpCallback {

    override fun onResponse(call: HttpCall) {
        // The callback may run off the main thread, so the result handling is posted to the UI
        // thread.
        activity.runOnUiThread(ShareUploadRunnable(this, call))
        val notiEdit = activity.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is cleared on both response and failure.
        notiEdit.cancel(1)
    }

    override fun onFailure(e: IOException) {
        activity.runOnUiThread(ShareTaskRunnable(this, 0))
        val notiEdit = activity.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notiEdit.cancel(1)
        e.printStackTrace()
    }
}
