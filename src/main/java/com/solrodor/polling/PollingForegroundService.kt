/*
 * Acts as a relay. Each start command moves the service to the foreground on Android O and later,
 * then builds an intent for PollingService. When the incoming intent has an action and a "from"
 * extra, the new intent copies the action, pollingID, delay and interval and sets "from" to
 * "handler"; otherwise it is a bare intent. It then starts PollingService as a foreground service
 * and stops itself. onCreate, onStart and onStartCommand all post the same foreground
 * notification.
 */
package com.solrodor.polling

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

internal class PollingForegroundService : Service() {

    /**
     * Set in onStartCommand before it is read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mIntent: Intent

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "10001"
        private const val NOTIFICATION_CHANNEL_NAME = "PollingHelp"
    }

    private fun startForegroundWithChannel() {
        // Below Android O no channel or notification is created, and the service does not enter
        // the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance)
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(mChannel)
            val notification = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentText("服务正在运行中")
                    .build()
            startForeground(1001, notification)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundWithChannel()
    }

    @SuppressLint("LongLogTag")
    override fun onDestroy() {
        super.onDestroy()
        Log.e("PollingForegroundService", "onDestroy")
        stopForeground(true)
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        startForegroundWithChannel()
    }

    @SuppressLint("LongLogTag")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("PollingForegroundService", "onStartCommand")
        // All three checks must pass. For example, an intent with an action but no "from" extra
        // gets the bare intent below and loses its pollingID and timings.
        if (intent != null && intent.action != null && intent.getStringExtra("from") != null) {
            Log.d("PollingForegroundService", "[action:${intent.action}] [from:${intent.getStringExtra("from")}]")
            mIntent = Intent(this, PollingService::class.java).apply {
                action = intent.action
                putExtra("pollingID", intent.getIntExtra("pollingID", -1))
                putExtra("delayMillis", intent.getLongExtra("delayMillis", 0))
                putExtra("intervalMillis", intent.getLongExtra("intervalMillis", 0))
                putExtra("from", "handler")
            }
        } else {
            mIntent = Intent(this, PollingService::class.java)
        }

        startForegroundWithChannel()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Before O this branch is skipped, so PollingService is not started, but stopSelf
                // still runs.
                startForegroundService(mIntent)
            }
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.onStartCommand(intent, flags, startId)
    }

}
