/*
 * Turns content shared into the app into a new task. onCreate reads the share intent's subject,
 * text and stream URIs, and enforces the size and count limits. It copies each URI into a cache
 * temp file for a horizontal preview list, then fills the task name and comment. Sending goes
 * through createNote, which runs either a plain task operation or a batch call with the URIs on a
 * background scheduler and passes results to ShareResultHandler. The companion's sendRequest posts
 * a request body with OkHttp, shows an ongoing notification with id 1 when URIs are attached,
 * finishes the activity and leaves the outcome to ShareCallback.
 */
package com.meldalin.mobile.quickadd.share

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.meldalin.ApiConstants
import app.network.meldalin.BatchTaskCall
import app.network.meldalin.TaskOperation
import app.schedulers.SchedulerRegistry
import app.share.ShareAdapter
import app.share.ShareResultHandler
import app.push.OreoCompat
import app.util.AppHelpers
import com.bumptech.glide.Glide
import com.meldalin.mobile.R
import com.meldalin.mobile.quickadd.QuickAddActivityTemplate
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URI
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class ShareActivity : QuickAddActivityTemplate() {

    /**
     * URIs accepted from the share intent, in intent order. A list holding one null entry counts
     * as empty everywhere it is checked, because ACTION_SEND without EXTRA_STREAM adds null.
     */
    private var sharedUris: ArrayList<Uri?> = ArrayList()
    /**
     * Assigned to this in onCreate. The companion functions and ShareCallback reach the context
     * through it, so it must be set before they run.
     */
    internal lateinit var activity: ShareActivity
    /**
     * Running sum, in bytes, of the sizes reported for accepted URIs, checked against the 100 MB
     * total.
     */
    private var totalSize = 0L
    /**
     * Cache copies of the shared URIs in the same order, used only to build previews.
     */
    var tempFiles = ArrayList<File>()
    /**
     * Subscription to the preview adapter's events, disposed in onDestroy.
     */
    private var disposable: Disposable? = null

    public override fun changeQuickAdd() {
        super.changeQuickAdd()
        // Shows the expand button only when a real attachment is present: [null] fails this check
        // while [uri] passes.
        if (sharedUris.isNotEmpty() && (sharedUris.size != 1 || sharedUris[0] != null)) {
            showExpandButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        edited = true
        // This only warns. The activity still loads so the share can be edited, and onSendClick
        // checks connectivity again before sending.
        if (!isNetworkAvailable) {
            Toast.makeText(applicationContext, R.string.network_error_msg, Toast.LENGTH_SHORT).show()
        }
        super.onCreate(savedInstanceState)
        sharedUris = ArrayList()
        var uris: ArrayList<Uri?>?

        activity = this

        val intent = intent
        val action = intent.action
        val title = intent.getStringExtra(Intent.EXTRA_SUBJECT)
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)

        uris = ArrayList()
        // The first line of the text becomes the title and the rest the body, split once on \n or
        // \r\n. For example, "Milk\r\nbuy two" gives title "Milk" and body "buy two", while a
        // single line gives that line and an empty body. The note is sent at once with the
        // still-empty sharedUris, so it takes the plain task path.
        if ("com.google.android.gms.actions.CREATE_NOTE" == action) {
            var text = intent.getStringExtra(Intent.EXTRA_TEXT)
            var sharedTitleOperator: String
            val sharedTitle: String?
            val split = text!!.split(Pattern.compile("\\r?\\n").toRegex(), 2)
            if (split.size > 1) {
                sharedTitle = split[0]
                sharedTitleOperator = split[1]
            } else {
                sharedTitle = text
                sharedTitleOperator = ""
            }
            text = sharedTitleOperator
            val dateString = dueDate.formatDateTime()
            createNote(sharedTitle, text, dateString, sharedUris)
        } else if (Intent.ACTION_SEND == action) {
            // ACTION_SEND carries at most one stream. A missing extra adds null, which the checks
            // below treat as no attachment.
            val sharedImage = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            uris.add(sharedImage)
        } else {
            // Any other action is read as a multi-item list, which may be null.
            uris = intent.getParcelableArrayListExtra<Uri?>(Intent.EXTRA_STREAM)
        }
        if (uris != null && !uris.isEmpty() && (uris.size != 1 || uris[0] != null)) {
            for (uri in uris) {
                var tempFileSize = 0L
                // The size comes from the provider's OpenableColumns.SIZE. If the query returns
                // null, the size stays 0 and the URI adds nothing toward the limits.
                contentResolver.query(uri!!, null, null, null, null)?.use { cursor ->
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    cursor.moveToFirst()
                    cursor.getLong(sizeIndex).also { tempFileSize = it }
                }
                // 100 MB limit for a single file and for all files together
                if (tempFileSize > 100 * 1024 * 1024 || run {
                        totalSize += tempFileSize
                        totalSize >= 100 * 1024 * 1024
                    }) {
                    Toast.makeText(this, R.string.share_size_error, Toast.LENGTH_SHORT).show()
                    finish()
                    break
                }

                // The URI is added before the count test, so the 21st URI trips it and at most 20
                // pass.
                sharedUris.add(uri)
                if (sharedUris.size > 20) {
                    Toast.makeText(this, R.string.share_limit_error, Toast.LENGTH_SHORT).show()
                    finish()
                    break
                }
            }

            if (sharedUris.isNotEmpty() && (sharedUris.size != 1 || sharedUris[0] != null)) {
                tempFiles = ArrayList()
                var areTempFilesMade = true
                for (sharedUri in sharedUris) {

                    // The last path segment of the display name becomes the temp-file prefix, and
                    // everything after its last dot becomes the suffix. "a/photo.jpg" gives
                    // "photo.jpg" and ".jpg", while a name with no dot, such as "report", gives
                    // the suffix ".report".
                    val fileName = lastPathSegment(AppHelpers.displayName(activity, sharedUri!!))
                    val extension = ".".toString() + fileName!!.substringAfterLast(".".toString())

                    var inputStream: InputStream? = null
                    try {
                        inputStream = activity.contentResolver.openInputStream(sharedUri)
                        val temp = File.createTempFile(fileName, extension, cacheDir)

                        if (inputStream == null) {
                            // the content could not be opened, so no previews are shown
                            tempFiles.add(temp)
                            areTempFilesMade = false
                            break
                        } else {
                            inputStream.use { input ->
                                FileOutputStream(temp).use { output ->
                                    input.copyTo(output)
                                }
                            }
                        }
                        tempFiles.add(temp)
                    } catch (e: Exception) {
                        // A URI that can't be opened or copied (gone, refused, a name too short for
                        // a temp file, a full cache) counts as unreadable, as above; the stream, if
                        // it was opened, is closed.
                        inputStream?.close()
                        areTempFilesMade = false
                        break
                    }

                }

                // Previews are built only if every URI was copied. A single failure skips the
                // whole preview list.
                if (areTempFilesMade) {
                    val shareAdapterUris = ArrayList<URI>()
                    for (temp in tempFiles) {
                        shareAdapterUris.add(temp.toURI())
                    }

                    val imageAdapter = ShareAdapter()
                    imageAdapter.setUris(shareAdapterUris)
                    imageAdapter.setContext(this)

                    imageList.visibility = View.VISIBLE
                    imageList.setAdapter(imageAdapter)

                    // The subscription is kept so that onDestroy can dispose it and stop events
                    // reaching ShareResultHandler after the activity is gone.
                    disposable = imageAdapter.events
                            .observeOn(SchedulerRegistry.getScheduler())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ShareResultHandler(this, 0))
                }

                // The expand button is shown for any real attachment, even when previews could not
                // be built.
                showExpandButton()
            }
        }

        // With a subject, the subject is the task name and the shared text is the comment. Without
        // one, the text becomes the name and the comment is empty. For example, no subject and
        // text "Call back" gives name "Call back" and comment "".
        taskName = if (title != null && title.isNotEmpty()) title else sharedText
        comment = if (title == null || title.isEmpty()) "" else sharedText

        loadSavedSuggestions()

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageList.setLayoutManager(layoutManager)

        // Nothing usable was shared, so the activity closes instead of showing an empty form.
        if (sharedUris.isEmpty() && comment.isEmpty() && taskName.isEmpty()) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases Glide's memory cache used by the previews. ShareTaskRunnable then runs on
        // AsyncTask's background executor rather than the main thread.
        Glide.get(this).clearMemory()
        AsyncTask.execute(ShareTaskRunnable(this, 1))
        disposable?.dispose()
    }

    /**
     * The device counts as offline unless the active network reports Wi-Fi, cellular or Ethernet
     * transport. For example, a network reporting only Bluetooth transport is treated as offline.
     */
    public override fun onSendClick() {
        var offline = false
        val cm = applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        if (activeNetwork != null) {
            val nc = cm.getNetworkCapabilities(activeNetwork)
            if (nc != null) {
                if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && !nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    offline = true
                }
            } else {
                offline = true
            }
        } else {
            offline = true
        }

        if (offline) {
            Toast.makeText(applicationContext, R.string.network_error_msg, Toast.LENGTH_SHORT).show()
        } else {
            createNote(taskName, comment, dueDate.formatDateTime(), sharedUris)
        }
    }

    /**
     * "dir/sub/file.txt" gives "file.txt". A name with no slash comes back unchanged, and null
     * stays null.
     */
    private fun lastPathSegment(name: String?): String? = name?.substringAfterLast('/')

    /**
     * With no URIs, or a single null, a TaskOperation is sent. Otherwise a BatchTaskCall also
     * receives this activity and the URIs. Both run on the registry scheduler and deliver on the
     * main thread, with the first handler taking success and the second taking errors.
     */
    @SuppressLint("CheckResult")
    private fun createNote(title: String?, comment: String?, dueDate: String?, sharedUris: ArrayList<Uri?>?) {
        if (sharedUris == null || sharedUris.isEmpty() || sharedUris.size == 1 && sharedUris[0] == null) {
            Maybe.fromCallable(TaskOperation(title, isPriority, comment, dueDate)).subscribeOn(SchedulerRegistry.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ShareResultHandler(this, 1), ShareResultHandler(this, 2))
        } else {
            Maybe.fromCallable(BatchTaskCall(this, isPriority, title, comment, dueDate, sharedUris)).subscribeOn(SchedulerRegistry.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ShareResultHandler(this, 1), ShareResultHandler(this, 2))
        }
    }

    companion object {

        @JvmStatic
        fun showError(activity: ShareActivity, cause: Throwable?) {
            // Uses the activity field set in onCreate as the context for the report.
            AppHelpers.reportError(activity.activity, cause)
        }

        @JvmStatic
        fun sendRequest(activity: ShareActivity, data: RequestBody) {
            // Builds a POST of data to SHARE_URL with the activity's API token as Authorization.
            // The activity finishes before the call is enqueued, and OkHttp runs the call on its
            // own thread with ShareCallback receiving the outcome.
            val clientBuilder = OkHttpClient.Builder()

            val requestBuilder = Request.Builder()
            requestBuilder.addHeader("Authorization", activity.apiToken)
            requestBuilder.addHeader("Client", "YOUR_CLIENT_ID")
            requestBuilder.method("POST", data)
            requestBuilder.url(ApiConstants.SHARE_URL)
            val request = requestBuilder.build()

            Toast.makeText(activity.activity, activity.resources.getString(R.string.posting_message), Toast.LENGTH_SHORT).show()

            // The indeterminate, ongoing notification stays until ShareCallback cancels id 1. It
            // appears only when URIs were shared.
            if (!activity.sharedUris.isEmpty()) {
                val channelID = "com.meldalin-quick-add-send"
                val notiEdit = activity.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Creating a channel again with an existing id does not duplicate it, so calling
                // this on every send is allowed.
                notiEdit.createNotificationChannel(OreoCompat.createNotificationChannel(channelID, activity.getString(R.string.share_channel_name), NotificationManager.IMPORTANCE_LOW))
                val notificationBuilder = NotificationCompat.Builder(activity.activity, channelID)
                notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                notificationBuilder.setContentTitle(activity.activity.getString(R.string.noti_bar_sending))
                notificationBuilder.setProgress(0, 0, true)
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                notificationBuilder.setOngoing(true)
                notiEdit.notify(1, notificationBuilder.build())
            }

            activity.finish()

            // TIMEOUT is applied as minutes to the connect, write and read timeouts.
            val duration = TimeUnit.MINUTES
            clientBuilder.connectTimeout(ApiConstants.TIMEOUT, duration)
            clientBuilder.writeTimeout(ApiConstants.TIMEOUT, duration)
            clientBuilder.readTimeout(ApiConstants.TIMEOUT, duration)
            val client = clientBuilder.build()
            client.newCall(request).enqueue(ShareCallback(activity))
        }
    }
}
