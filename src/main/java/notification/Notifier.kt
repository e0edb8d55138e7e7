/*
 * Posts a notification on a chosen channel. Each call checks that notifications are enabled and
 * registers the Android channel for the given Channel. It then builds a tap action that launches
 * the app and posts the notification under the caller's id. Nothing is kept between calls.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.renletro.dreemhealth.R

/**
 * Shows the push notifications: one Android notification channel for each [Channel]; tapping one
 * opens the app.
 */
class Notifier(private val context: Context) {
    /**
     * id is the Android channel id; title is the string resource shown as the channel's name in
     * system settings.
     */
    enum class Channel(val id: String, val title: Int) {
        General("general", R.string.notification_channel_general),
        Messages("messages", R.string.notification_channel_messages),
    }

    fun notify(id: Int, title: String, body: String, channel: Channel) {
        val manager = NotificationManagerCompat.from(context)
        // Without the notification permission nothing is shown.
        if (!manager.areNotificationsEnabled()) return
        // Registering a channel whose id already exists only refreshes its name, so doing this on
        // every call is harmless.
        manager.createNotificationChannel(
            NotificationChannel(channel.id, context.getString(channel.title), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val open = PendingIntent.getActivity(
            context, 0,
            context.packageManager.getLaunchIntentForPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, channel.id)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Posting again with the same id replaces the notification already shown under that id.
        manager.notify(id, notification)
    }
}
