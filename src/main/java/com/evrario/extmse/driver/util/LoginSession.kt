package com.evrario.extmse.driver.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evrario.extmse.driver.R

/**
 * The notifications of the logged-in session: push and polled messages are shown on one channel,
 * each with its own id, and cleared when the session ends.
 */
object LoginSession {
    private const val CHANNEL_ID = "driver_messages"
    private var nextId = 1

    fun init(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }

    /** Shows [content] (title defaults to the app name); tapping it starts the activity of [intent]. */
    fun showNotification(context: Context, content: String?, title: String?, ticker: String?, intent: Intent?): Int {
        init(context)
        val id = nextId++
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(title ?: context.getString(R.string.app_name))
            .setContentText(content)
            .setTicker(ticker ?: content)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
        if (intent != null) {
            builder.setContentIntent(
                PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
        }
        manager(context).notify(id, builder.build())
        return id
    }

    fun clear(context: Context) {
        manager(context).cancelAll()
    }

    private fun manager(context: Context) =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
