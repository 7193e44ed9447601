/*
 * A service that clients can bind to so they can start or stop NewMessagePusher's polling through
 * a Messenger, and that holds a partial wake lock once started. Message 1 starts polling and
 * message 2 stops it. Unbinding or destroying the service also stops polling. onStartCommand
 * acquires the wake lock only once, and onDestroy releases it.
 */
package com.evrario.extmse.driver.push

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.util.Log
import com.solrodor.ghostinmatrix.lib_android_shadow.CoreService
import com.evrario.extmse.driver.R

class NewMessageService : CoreService() {

    private var powerManager: PowerManager? = null

    private var wakeLock: PowerManager.WakeLock? = null

    override fun getWelcomeText(): String {
        return resources.getString(R.string.app_name) + getString(R.string.at_your_service)
    }

    override fun getAppName(): String {
        return resources.getString(R.string.app_name)
    }

    override fun getNotificationIcon(): Int {
        // API 21 and above use the ic_logo drawable; older versions use the mipmap logo.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            R.drawable.ic_logo
        } else {
            R.mipmap.app_logo
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the service, so handleMessage
     * runs on that thread.
     */
    private val messenger = Messenger(MessageHandler())

    override fun onBind(intent: Intent?): IBinder? {
        return messenger.binder
    }

    override fun onDestroy() {
        NewMessagePusher.stopPolling()
        // The lock is released only if one was created. The field is then cleared so a later start
        // can acquire a new one.
        wakeLock?.let {
            it.release()
        }
        wakeLock = null
        powerManager = null
        super.onDestroy()
    }

    @SuppressLint("InvalidWakeLockTag")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            super.onStartCommand(intent, flags, startId)
            Log.d("gxh", "onStartCommand:$intent")
            // A repeated start reuses the lock already held instead of acquiring a second one.
            // acquire() has no timeout, so the lock is held until onDestroy.
            if (wakeLock == null) {
                // 获取电源管理器对象
                if (powerManager == null) {
                    powerManager = this.getSystemService(Context.POWER_SERVICE) as PowerManager?
                }
                powerManager?.let {
                    wakeLock = it.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NewMessageServiceWakeLock")
                    wakeLock?.let {
                        wakeLock!!.acquire()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // A failure is only logged, and START_STICKY is still returned.
            Log.d("gxh", "onStartCommand:" + e.toString())
        }
        return Service.START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Polling stops as soon as clients unbind, so a client that binds again must send message
        // 1 to restart it.
        NewMessagePusher.stopPolling()
        return super.onUnbind(intent)
    }

    inner class MessageHandler : Handler() {

        override fun handleMessage(msg: Message) {

            // Any other what value is ignored.
            when (msg.what) {
                // 启动轮询
                1 -> NewMessagePusher.startPolling()
                // 停止轮询
                2 -> NewMessagePusher.stopPolling()
            }
        }
    }

}
