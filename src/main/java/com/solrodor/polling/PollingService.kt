/*
 * Runs each polling tick. A start command with an action and a "from" extra looks up the listener
 * that PollingHelper holds under pollingID, calls it, and asks PollingHelper to schedule the next
 * poll at the given interval. Other commands only keep the service in the foreground. onCreate
 * throws unless PollingHelper is initialized, so the helper must be set up before this service
 * starts.
 */
package com.solrodor.polling

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

internal class PollingService : Service() {

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "50082"
        private const val NOTIFICATION_CHANNEL_NAME = "PollingHelp"
    }

    private fun startForegroundWithChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance)
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This channel has its sound cleared, unlike the relay service's channel, so its
            // foreground notification posts silently.
            mChannel.setSound(null, null)
            mNotificationManager.createNotificationChannel(mChannel)
            val notification = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentText("服务正在运行中")
                .build()
            startForeground(1001, notification)
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("MyPollingService", "onStartCommand")
        if (intent == null || intent.action == null || intent.getStringExtra("from") == null) {
            startForegroundWithChannel()
            return super.onStartCommand(intent, flags, startId)
        }

        Log.d("MyPollingService", "[action:${intent.action}] [from:${intent.getStringExtra("from")}]")
        // An unknown id, or a missing extra that falls back to -1, gives no listener. In that case
        // no callback runs and no further poll is scheduled from here.
        val pollingListener = PollingHelper.getListener(intent.getIntExtra("pollingID", -1))
        if (pollingListener != null) {
            pollingListener.onPolling(intent.getIntExtra("pollingID", -1), intent.action)
            PollingHelper.startPolling(
                intent.getIntExtra("pollingID", -1),
                intent.action ?: "",
                pollingListener,
                intent.getLongExtra("intervalMillis", 60000L)
            )
        }
        startForegroundWithChannel()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()
        if (!PollingHelper.isInitialized()) {
            throw RuntimeException("Please init PollingHelper in your application first")
        }
        Log.e("MyPollingService", "onCreate")
        startForegroundWithChannel()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        Log.d("MyPollingService", "onStart")
        startForegroundWithChannel()
    }

}
