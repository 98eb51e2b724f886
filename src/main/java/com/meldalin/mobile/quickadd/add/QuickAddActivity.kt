/*
 * A quick-add screen that sends a new task. When creation happens offline, it also starts the main
 * CordovaApp with the START_QUICK_ADD extra. onSendClick checks the active network's transports,
 * clears the saved draft, and builds a TaskListFetcher from the template's fields. It runs that
 * fetcher on the registry scheduler. The result and any error are handed to AddTaskResultHandler
 * and QuickAddErrorHandler on the main thread.
 */
package com.meldalin.mobile.quickadd.add

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.widget.Toast
import com.meldalin.mobile.CordovaApp
import com.meldalin.mobile.quickadd.QuickAddActivityTemplate
import app.network.meldalin.TaskListFetcher
import app.schedulers.SchedulerRegistry
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import com.meldalin.mobile.R

class QuickAddActivity : QuickAddActivityTemplate() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!isNetworkAvailable()) {
            // After launching the main app, creation continues, so this screen is still built even
            // when offline.
            val cordavaAppActivity = Intent(applicationContext, CordovaApp::class.java)
            cordavaAppActivity.action = Intent.ACTION_VIEW
            // The activity is started from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK.
            cordavaAppActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            cordavaAppActivity.putExtra("START_QUICK_ADD", true)
            startActivity(cordavaAppActivity)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSendClick() {
        val cm = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        val capabilities = activeNetwork?.let { cm.getNetworkCapabilities(it) }

        // The app counts as online only when the active network has Wi-Fi, cellular or Ethernet
        // transport. No active network, no capabilities, or a network with only another transport
        // (for example Bluetooth) counts as offline.
        val offline = !(capabilities?.let {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false)


        if (offline) {
            Toast.makeText(applicationContext, R.string.quick_add_offline, Toast.LENGTH_SHORT).show()
        } else {
            // The draft is cleared before taskName is checked, so pressing send with an empty name
            // still wipes it.
            getSharedPreferences("quick_add", Context.MODE_PRIVATE).edit().clear().apply()

            if (taskName.isNotEmpty()) {
                // The comment and all the fetcher arguments are read here, before reset() runs
                // just below.
                val comment = this.comment
                Maybe.fromCallable(
                    TaskListFetcher(taskName,
                        dueDate.formatDateTime(),
                        widgetClass,
                        widgetProjectId,
                        apiToken,
                        isPriority)
                )
                    .subscribeOn(SchedulerRegistry.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        AddTaskResultHandler(this, comment)::invoke,
                        QuickAddErrorHandler(this)::invoke,
                    )
                // reset() runs right after subscribing, while the request is still running.
                reset()
            }
        }

    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
