/*
 * Puts the service in the foreground on every start, with an ongoing low-importance notification
 * whose title, text and icon come from the subclass. It also asks the system to restart the
 * service if it is killed.
 */
package com.solrodor.ghostinmatrix.lib_android_shadow

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * A long-running service that keeps the app alive in the foreground: on each start it shows the
 * ongoing notification built from the subclass's name, welcome text and icon.
 */
abstract class CoreService : Service() {
    abstract fun getWelcomeText(): String
    abstract fun getAppName(): String
    abstract fun getNotificationIcon(): Int

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Android 8 and later need a channel for the notification; registering the same id
            // again on later starts does not add a second channel.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getAppName(), NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        val notification = builder.setContentTitle(getAppName()).setContentText(getWelcomeText())
            .setSmallIcon(getNotificationIcon()).setOngoing(true).build()
        startForeground(NOTIFICATION_ID, notification)
        // After a kill the system recreates the service and calls this again with a null intent,
        // which is why intent is nullable.
        return START_STICKY
    }

    override fun onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        const val CHANNEL_ID = "shadow_core"
        const val NOTIFICATION_ID = 0x5AD0
    }
}
