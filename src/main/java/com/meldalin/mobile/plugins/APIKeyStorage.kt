/*
 * Bridges calls from the web layer to Android. Each action name picks a branch. "save" and
 * "remove" write or clear the API token and related keys in the "Settings" preferences, then
 * reload the page. "quickadd" either sets the quick-add flag or, with no argument, reports it
 * back. The remaining actions pass strings to the activity or to share and contact intents. Every
 * branch, including unknown actions, returns true. Only the no-argument "quickadd" call ever
 * answers through the callback.
 */
package com.meldalin.mobile.plugins

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import com.meldalin.mobile.CordovaApp
import com.meldalin.mobile.R
import app.meldalin.Project
import app.network.meldalin.TaskListLoader
import app.schedulers.SchedulerRegistry
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import widget.WidgetUpdater

open class APIKeyStorage : CordovaPlugin() {

    @Throws(JSONException::class)
    final override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // The host activity must be a CordovaApp, because reloadPage, clearNotification and
        // addQuickAddItem are called on it; any other activity makes this cast throw.
        val activity = cordova.activity as CordovaApp
        val ctx = activity.applicationContext

        // sp and ed point at the same "Settings" file, so changes made through ed show up in sp
        // once apply runs.
        val sp = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val ed = sp.edit()

        when (action) {
            "save" -> {
                // A missing first argument throws JSONException, and a non-string one throws
                // ClassCastException, before anything is stored.
                ed.putString("apiToken", args.get(0) as String)
                ed.apply()
                // The widget is refreshed only while quick add is switched on.
                if (sp.getBoolean("quickadd", false)) {
                    WidgetUpdater.update(ctx)
                }

                // apply updates the in-memory preferences at once, so this read already sees the
                // token saved above, even if the disk write has not finished.
                val settings = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val token = settings.getString("apiToken", "<error>")
                // If no project in the loaded list has isInbox set, nothing is written and any
                // earlier inboxId stays in place.
                Maybe.fromCallable(
                    TaskListLoader(
                        ctx,
                        5,
                        token
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(SchedulerRegistry.getScheduler())
                    .subscribe { list ->
                        // The inbox project's id is kept for the widgets' inbox mode.
                        (list as List<*>).filterIsInstance<Project>().firstOrNull { it.isInbox }
                            ?.let { settings.edit().putString("inboxId", it.id).apply() }
                    }

                // The page reloads straight away; it does not wait for the inbox lookup above.
                activity.reloadPage()
                return true
            }

            "remove" -> {
                // inboxId is removed together with the token, so an inbox id saved under one token
                // is not kept once that token is gone.
                ed.remove("apiToken")
                ed.remove("inboxId")
                ed.apply()

                // The whole "quick_add" file is emptied; QuickAddActivity clears the same file
                // when it sends a task.
                ctx.getSharedPreferences("quick_add", Context.MODE_PRIVATE).edit().clear().apply()

                val notificationManager =
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(0)

                activity.clearNotification()
                activity.reloadPage()
                return true
            }

            "quickadd" -> {
                if (args.length() > 0) {
                    ed.putBoolean("quickadd", args.get(0) as Boolean)
                    ed.apply()
                    // The same argument is read again, this time as a boolean, to choose between
                    // refreshing the widget and cancelling notification 0.
                    if (args.getBoolean(0)) {
                        WidgetUpdater.update(ctx)
                    } else {
                        val notificationManager =
                            ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(0)
                    }
                    return true
                }

                val quickAddEnabled = sp.getBoolean("quickadd", false)
                // The flag is sent as a number, for example 1 when "quickadd" is true and 0 when
                // the key is missing.
                callbackContext.success(if (quickAddEnabled) 1 else 0)
                return true
            }

            "chrometab" -> {
                // Each argument is passed on separately. Entries that are not strings are logged
                // and skipped, for example ["a", 3, "b"] adds "a" and "b".
                var i = 0
                while (i < args.length()) {
                    try {
                        activity.addQuickAddItem(args.get(i) as String)
                    } catch (e: ClassCastException) {
                        e.printStackTrace()
                    }
                    ++i
                }
                return true
            }

            "share" -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, args.get(0) as String)
                sendIntent.type = "text/plain"
                // The chooser is titled with the send_to string, and the first argument is sent as
                // plain text.
                val shareIntent = Intent.createChooser(sendIntent, activity.resources.getText(R.string.send_to))
                activity.startActivity(shareIntent)
                return true
            }

            "share_email" -> {
                val addContactIntent = Intent()
                addContactIntent.action = Intent.ACTION_INSERT
                addContactIntent.type = ContactsContract.Contacts.CONTENT_TYPE
                addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, "Example Mailbox")
                addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, args.get(0) as String)
                // This opens the contact-insert screen with the first argument filled in as the
                // email, using request code 100.
                activity.startActivityForResult(addContactIntent, 100)
                return true
            }

            else -> return true
        }
    }
}
