/*
 * Posts quick add's ongoing, low-importance notification, whose tap opens QuickAddActivity. Each
 * update first makes sure the channel exists, then builds the notification on that same channel id
 * and posts it.
 */
package widget

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.push.OreoCompat
import com.meldalin.mobile.R
import com.meldalin.mobile.quickadd.add.QuickAddActivity

/**
 * Quick add's persistent notification, id 0: the same id that switching quick add off cancels.
 */
object WidgetUpdater {

    fun update(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists does not reset the user's settings for it, so
        // this runs on every update.
        manager.createNotificationChannel(
            OreoCompat.createNotificationChannel("com.meldalin-quick-add", context.getString(R.string.quick_add_channel_name), NotificationManager.IMPORTANCE_LOW),
        )
        // NEW_TASK lets QuickAddActivity start from a notification, outside any existing activity
        // task.
        val intent = Intent(context, QuickAddActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Must match the channel id created above, or the notification has no channel.
        val notification = NotificationCompat.Builder(context, "com.meldalin-quick-add")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.quick_add_notification_text))
            .setOngoing(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        // notify replaces an earlier notification 0, so repeated calls keep one.
        manager.notify(0, notification)
    }
}
