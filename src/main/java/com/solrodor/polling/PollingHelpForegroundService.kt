/*
 * Acts as a short-lived relay that starts PollingService and then stops itself. Each start command
 * builds a new target intent. If the incoming intent has both an action and a "from" extra, the
 * action and polling extras are copied over; otherwise the intent is empty. On API 26 and above,
 * the service first creates a notification channel and enters the foreground before starting
 * PollingService. mIntent holds only the intent from the latest start command.
 */
package com.solrodor.polling

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

class PollingHelpForegroundService : Service() {
    lateinit var mIntent: Intent

    override fun onBind(intent: Intent): IBinder? = null


    override fun onDestroy() {
        Log.d("PollingHelpService", "onDestroy")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("PollingHelpService", "onStartCommand")
        // Both an action and a "from" extra must be present; if either is missing, the extras are
        // dropped.
        if (intent?.action != null && intent.getStringExtra("from") != null) {
            Log.d("PollingHelpService", "[action:${intent.action}] [from:${intent.getStringExtra("from")}]")
            mIntent = Intent(this, PollingService::class.java).apply {
                action = intent.action
                // A missing extra is forwarded with its default: -1 for pollingID and 0 for both
                // times.
                putExtra("pollingID", intent.getIntExtra("pollingID", -1))
                putExtra("delayMillis", intent.getLongExtra("delayMillis", 0))
                putExtra("intervalMillis", intent.getLongExtra("intervalMillis", 0))
                // The incoming "from" value is replaced, so PollingService always sees "handler".
                putExtra("from", "handler")
            }
        } else {
            mIntent = Intent(this, PollingService::class.java)
        }
        // Below API 26 no channel or notification is created, and PollingService is started
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 第一个参数是声明渠道的唯一 id,第二个参数是渠道名,第三个参数是通知的重要性
            val notificationChannel = NotificationChannel(
                "10001",
                "PollingHelp",
                NotificationManager.IMPORTANCE_HIGH
            )
            // 创建前台 Notification
            val notification =
                Notification.Builder(this, "10001").setContentText("服务正在运行中").build()
            (getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(notificationChannel)
            // This call must follow createNotificationChannel, because the notification refers to
            // channel id "10001".
            startForeground(1001, notification)
        }
        startService(mIntent)
        //停止自身服务
        stopSelf();
        // Returns the base Service result.
        return super.onStartCommand(intent, flags, startId)
    }

    companion object
}
