/*
 * Singleton that throttles the upgrade prompt and drives a single download progress notification.
 * initialize must be called first. It stores the prompt interval and the optional colours, and it
 * creates the lateinit notificationManager and mBuilder; updateNotification uses both and would
 * throw without them. promptUpgrade checks the interval and whether the app is in the foreground.
 * It then reads the update info cached by Upgrader, records the time through Clock and opens
 * UpgradeActivity. mBuilder is shared, so every updateNotification call edits and reposts the same
 * builder.
 */
package com.evrario.upgrade.ui

import com.evrario.upgrade.R
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.ui.dialog.UpgradeActivity
import com.evrario.upgrade.util.Clock
import com.evrario.upgrade.util.isAppInForeground

/**
 * 升级提示相关的管理
 */
object UpgradeManager {
    /**
     * 上次弹出升级提示的时间
     */
    private var lastPromptTime: Long = 0L

    /**
     * Stays -1 until initialize replaces it.
     */
    private var promptIntervalMillis: Long = -1L

    private lateinit var notificationManager: NotificationManager
    private lateinit var mBuilder: NotificationCompat.Builder

    /**
     * Default theme colours, replaceable only through initialize because the setter is private.
     */
    @SuppressLint("ResourceType")
    var notificationColors: Upgrader.UIOptions = Upgrader.UIOptions(
            themeColorRes = R.color.lib_upgrade_color_theme,
            themeTextColorRes = R.color.lib_upgrade_white,
            tipBackgroundColorRes = R.color.lib_upgrade_color_theme,
            tipTextColorRes = R.color.lib_upgrade_white
    )
        private set

    private fun recordPromptTime(timeMillis: Long) {
        lastPromptTime = Clock.now()
    }

    /**
     * For example, with a 3 600 000 ms interval and a last prompt 1 000 000 ms ago, this returns
     * false and the prompt is skipped.
     */
    private fun isIntervalElapsed(): Boolean {
        return Clock.now() - lastPromptTime >= promptIntervalMillis
    }

    fun initialize(intervalMillis: Long, uiOptions: Upgrader.UIOptions?) {
        promptIntervalMillis = intervalMillis
        uiOptions?.let { notificationColors = it }
        notificationManager = Upgrader.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id must match the one created in updateNotification, or the notification is
        // not shown on Android O and later.
        mBuilder = NotificationCompat.Builder(Upgrader.application, "DownloadService")
        mBuilder.setSmallIcon(Upgrader.application.applicationInfo.icon)
        mBuilder.setContentTitle(Upgrader.application.getString(R.string.lib_android_upgrade_upgrading))
        mBuilder.setProgress(100, 0, false)
    }

    /**
     * 显示升级提示界面
     * @param forceShow 为 true 时跳过时间间隔与前台检查
     * @param silent 为 true 时跳过时间间隔与前台检查
     */
    fun promptUpgrade(forceShow: Boolean = false, silent: Boolean = false) {
        // Either flag bypasses both the interval check and the foreground check.
        if (!forceShow && !silent) {
            if (!isIntervalElapsed()) return
            if (!isAppInForeground()) return
        }
        // Without cached update info, the method returns before recording a time, so the next call
        // can try again.
        val updateData = Upgrader.getCachedResponse()?.data?.update_info ?: return
        // 记录升级提示界面显示时间
        recordPromptTime(Clock.now())
        // 弹出升级提示界面
        UpgradeActivity.start(Upgrader.application, updateData)
    }

    fun updateNotification(progress: Int = -1, titleText: String, contentText: String? = null, intent: PendingIntent? = null) {
        // A progress of -1 leaves the bar's previous value; text and intent also persist from
        // earlier calls unless new values are passed.
        if (progress != -1) {
            mBuilder.setProgress(100, progress, false)
            mBuilder.setContentTitle(titleText)
        } else {
            mBuilder.setContentTitle(titleText)
        }

        contentText?.let {
            mBuilder.setContentText(it)
        }

        intent?.let {
            mBuilder.setContentIntent(it)
        }
        // Apps targeting Build.VERSION_CODES.O+ must create a NotificationChannel
        // to post notifications to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("DownloadService", "UIProxy", importance)
            notificationManager.createNotificationChannel(channel)
        }
        // A fixed id makes each call replace the same notification instead of adding a new one.
        val id = 1
        notificationManager.notify(id, mBuilder.build())
    }

    fun dismiss() {

    }
}
