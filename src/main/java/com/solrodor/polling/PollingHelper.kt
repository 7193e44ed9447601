/*
 * Runs repeating polls keyed by an integer id. While the screen is on, a delayed Handler message
 * fires each poll; while it is off, an AlarmManager alarm does instead, and either one starts a
 * service with an intent carrying the id, action, delay and interval. Two maps keyed by id (models
 * and listeners) are shared by the start, stop and screen-event paths. init must be called first
 * with the Application, because the start methods register an EventBus subscriber and a screen
 * on/off receiver and then need that Application. onEvent moves every pending poll between the
 * Handler and alarms when a PollingMessage reports a screen change, and stopping the last poll
 * unregisters both and stops PollingService.
 */
package com.solrodor.polling

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.solrodor.polling.receiver.ScreenOffReceiver
import com.solrodor.polling.util.PollingUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * description   : 轮询帮助类,可实现轮询功能：定时触发
 */
@SuppressLint("StaticFieldLeak")
object PollingHelper {

    /**
     * Set to true only by init and read only by isInitialized.
     */
    private var initialized = false
    /**
     * Keeps register from adding the EventBus subscriber and the receiver twice; unregister clears
     * it so a later start registers again.
     */
    private var registered = false
    /**
     * The first model stored for an id is kept: a second start with the same id does not replace
     * it, so later rescheduling uses the first action and interval.
     */
    private val pollingModels = HashMap<Int, PollingModel>() // 轮询项集合，key为pollingID,value为pollingModel
    /**
     * Like pollingModels, the first listener stored for an id is kept.
     */
    private val listeners = HashMap<Int, PollingListener>() // 轮询监听集合,key为pollingID,value为pollingListener

    /**
     * Created once in register and shared by the register and unregister tasks.
     */
    private var screenOffReceiver: ScreenOffReceiver? = null
    private var screenFilter: IntentFilter? = null // 动态注册屏幕锁屏广播过滤器
    private var application: Application? = null

    // 通过此handler延时启动轮询服务
    private val handler =
        Handler(object : Handler.Callback {
            // msg.obj is the PollingModel that sendPollingMessage attached; any failure here,
            // including a failed cast or a missing application, is only printed.
            override fun handleMessage(msg: Message): Boolean {

                try {

                    val model = msg.obj as PollingModel

                    // On Android O and later a service started from the background has to use
                    // startForegroundService, so the foreground variant is started there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                        val intent = Intent(
                            application ?: throw NullPointerException(),
                            PollingService::class.java
                        )
                        intent.action = model.actionName
                        intent.putExtra("pollingID", model.pollingId)
                        intent.putExtra("delayMillis", model.delayMillis)
                        intent.putExtra("intervalMillis", model.intervalMillis)
                        // The "from" extra tells the service whether the Handler or AlarmManager
                        // triggered this run.
                        intent.putExtra("from", "handler")

                        // Each message fires once, and this callback posts no follow-up message
                        // itself.
                        application!!.startService(intent) // 开启轮询Service


                    } else {

                        val intent = Intent(
                            application ?: throw NullPointerException(),
                            PollingForegroundService::class.java
                        )
                        intent.action = model.actionName
                        intent.putExtra("pollingID", model.pollingId)
                        intent.putExtra("delayMillis", model.delayMillis)
                        intent.putExtra("intervalMillis", model.intervalMillis)
                        intent.putExtra("from", "handler")

                        application!!.startForegroundService(intent) //开启轮询Service
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Returning false lets the Handler go on with its own dispatch of the message.
                return false
            }
        })

    fun init(application: Application) {
        PollingHelper.application = application
        register()
        initialized = true
    }

    /**
     * 是否被初始化
     *
     * @return boolean true 表示已经被初始化
     */
    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * Rebuilds the same component, action and request code that scheduleAlarm used, so
     * AlarmManager matches the PendingIntent even though the extras differ. A null context returns
     * without doing anything.
     */
    private fun cancelAlarm(context: Context?, pollingId: Int, action: String) {
        if (context == null) {
            return
        }

        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, PollingService::class.java)
        intent.action = action
        intent.putExtra("pollingID", pollingId)

        val pendingIntent =
            PendingIntent.getService(context, pollingId, intent, 0)

        // 把所有同一类型的闹铃全部取消
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Uses the interval as the delay, so the next firing is one interval from now.
     */
    private fun scheduleAlarm(context: Context?, model: PollingModel) {
        scheduleAlarm(context, model, model.intervalMillis)
    }

    /**
     * delayMillis is counted on the elapsedRealtime clock, which keeps running during sleep. For
     * example, a delay of 5000 at elapsed time 100000 triggers at 105000.
     */
    private fun scheduleAlarm(
        context: Context?,
        model: PollingModel,
        delayMillis: Long
    ) {
        try {
            if (context == null) {
                throw NullPointerException()
            }

            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = Intent(context, PollingService::class.java)
            intent.action = model.actionName
            intent.putExtra("pollingID", model.pollingId)
            intent.putExtra("delayMillis", model.delayMillis)
            intent.putExtra("intervalMillis", model.intervalMillis)
            intent.putExtra("from", "AlarmManager")

            // The request code is the pollingId, so each id has its own PendingIntent. Setting an
            // alarm with an equal PendingIntent replaces that id's earlier alarm.
            val pendingIntent =
                PendingIntent.getService(context, model.pollingId, intent, 0)

            // 设置一个闹钟，到了触发时间之后启动轮询服务

            //当手机系统为android 6.0 或之后的版本，那么在系统处于低电耗模式时，为确保唤醒设备执行操作，要使用一个新添加的 setAndAllowWhileIdle()或 setExactAndAllowWhileIdle()的方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This alarm is one-shot and exact, and it may fire even while the device is in
                // low-power idle.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delayMillis,
                    pendingIntent
                )
            } else {
                // From KitKat up to Lollipop setExact is used, also one-shot. Below KitKat the
                // alarm repeats by itself every intervalMillis.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //此方法与 set() 相似，但如果目标 API 为 19 或更高， 所设置的闹钟是精确的。
                    alarmManager.setExact(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delayMillis,
                        pendingIntent
                    )
                } else {
                    //设置循环闹钟
                    alarmManager.setRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delayMillis,
                        model.intervalMillis,
                        pendingIntent
                    )
                }
            }
        } catch (exception: Exception) {
            // Failures are printed and not passed to the caller.
            exception.printStackTrace()
        }
    }

    private fun scheduleHandler(model: PollingModel) {
        sendPollingMessage(model, model.intervalMillis)
    }

    /**
     * Removing the id's pending messages first leaves at most one queued message per id. msg.what
     * carries the id so removeMessages can find it.
     */
    private fun sendPollingMessage(model: PollingModel, delayMillis: Long) {
        removeMessages(model.pollingId)
        val msg = Message()
        msg.obj = model
        msg.what = model.pollingId
        handler.sendMessageDelayed(msg, delayMillis)
    }

    // 动态注册广播
    private fun register() {
        // application is set by init before init calls this method.
        if (application == null)
            throw NullPointerException("轮询模块尚未初始化，请在application里面调用PollingHelper的init方法")

        if (registered) {
            return
        }

        registered = true

        // ----------------------EventBus的注册---------------------------
        EventBus.getDefault().register(this)

        // ----------------------动态注册广播---------------------------
        screenFilter = IntentFilter()
        // 锁屏广播
        screenFilter!!.addAction(Intent.ACTION_SCREEN_OFF)
        // 解锁广播
        screenFilter!!.addAction(Intent.ACTION_SCREEN_ON)

        screenOffReceiver = ScreenOffReceiver()

        // Registering the receiver is wrapped in PollingUtils.runSafely.
        PollingUtils.runSafely(RegisterReceiverTask())

    }

    /**
     * Registers screenOffReceiver for the screen-off and screen-on actions added in register.
     */
    private class RegisterReceiverTask : Runnable {
        override fun run() {
            application!!.registerReceiver(screenOffReceiver, screenFilter)
        }
    }

    private fun removeMessages(pollingId: Int) {
        handler.removeMessages(pollingId)
    }

    /**
     * A null token removes every callback and message queued on this handler, for all ids.
     */
    private fun removeAllMessages() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun unregister() {
        // ----------------------EventBus的取消注册---------------------------
        EventBus.getDefault().unregister(this)
        // Cleared so the next start calls register again.
        registered = false

        // ----------------------动态取消广播---------------------------
        PollingUtils.runSafely(UnregisterReceiverTask())

    }

    private class UnregisterReceiverTask : Runnable {
        override fun run() {
            // Unregisters the receiver registered by RegisterReceiverTask.
            application?.unregisterReceiver(screenOffReceiver) ?: throw NullPointerException()
        }

    }

    /**
     * 根据轮询id取出对应的轮询监听
     *
     * @param pollingID 轮询id
     * @return PollingListener
     */
    fun getListener(pollingID: Int): PollingListener? {
        // Returns null when no listener is stored for the id.
        return when (listeners.containsKey(pollingID)) {
            true -> listeners[pollingID]
            false -> null
        }
    }

    /**
     * 开始轮询
     *
     * @param pollingId          轮询id
     * @param action             轮询事件标识
     * @param listener           轮询监听
     * @param intervalMillis     轮询间隔
     */
    fun startPolling(
        pollingId: Int,
        action: String,
        listener: PollingListener,
        intervalMillis: Long
    ) {

        // register throws if init has not run, before the null check below.
        register()

        if (application == null)
            throw NullPointerException("轮询模块尚未初始化，请在application里面调用PollingHelper的init方法")

        // Any exception from here on is printed, not rethrown.
        try {
            // 开启轮询服务
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val intent = Intent(
                    application ?: throw NullPointerException(),
                    PollingService::class.java
                )
                application!!.startService(intent)
            } else {
                val intent = Intent(
                    application ?: throw NullPointerException(),
                    PollingForegroundService::class.java
                )
                application!!.startForegroundService(intent)
            }

            // A plain start stores a delay of 0 in the model.
            val model = PollingModel(pollingId, listener, action, 0L, intervalMillis)

            if (!pollingModels.containsKey(pollingId)) {
                pollingModels[pollingId] = model
            }

            if (!listeners.containsKey(pollingId)) {
                listeners[pollingId] = listener
            }

            // The screen state picks the path. With the screen on, the Handler fires after one
            // interval; with it off, an alarm does. For example, intervalMillis 60000 gives a
            // first poll 60 s later.
            if (PollingUtils.isScreenOn(
                    application ?: throw NullPointerException()
                )
            ) {
                scheduleHandler(model)
            } else {
                scheduleAlarm(
                    application ?: throw NullPointerException(),
                    model
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * 开始轮询（延迟）
     *
     * @param action             轮询事件标识
     * @param listener           轮询监听
     * @param delayMillis        轮询延迟开始的时长
     * @param intervalMillis     轮询间隔
     */
    fun startPollingWithDelay(
        pollingId: Int,
        action: String,
        listener: PollingListener,
        delayMillis: Long,
        intervalMillis: Long
    ) {
        register()

        if (application == null)
            throw NullPointerException("轮询模块尚未初始化，请在application里面调用PollingHelper的init方法")

        try {

            // 开启轮询服务
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val intent = Intent(
                    application ?: throw NullPointerException(),
                    PollingService::class.java
                )
                application!!.startService(intent)
            } else {
                val intent = Intent(
                    application ?: throw NullPointerException(),
                    PollingForegroundService::class.java
                )
                application!!.startForegroundService(intent)
            }

            // The model keeps delayMillis so that it is sent along in the service intents.
            val model = PollingModel(pollingId, listener, action, delayMillis, intervalMillis)

            if (!pollingModels.containsKey(pollingId)) {
                pollingModels[pollingId] = model
            }

            if (!listeners.containsKey(pollingId)) {
                listeners[pollingId] = listener
            }

            if (PollingUtils.isScreenOn(
                    application ?: throw NullPointerException()
                )
            ) {
                // The first firing waits for the delay plus one interval; for example, delay 2000
                // and interval 10000 fire after 12000 ms.
                sendPollingMessage(model, intervalMillis + delayMillis)
            } else {
                scheduleAlarm(
                    application ?: throw NullPointerException(),
                    model,
                    intervalMillis + delayMillis
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * 关闭所有轮询
     *
     */
    fun stopAll() {
        // Clears queued Handler messages for all ids before the alarms are cancelled.
        removeAllMessages()

        // Each pending alarm is cancelled, then the maps are emptied.
        for (pollingId: Int in pollingModels.keys) {
            // Each model supplies the action that cancelAlarm needs to rebuild the matching
            // PendingIntent.
            val pollingModel = pollingModels[pollingId]

            if (pollingModel != null) {
                cancelAlarm(
                    application,
                    pollingModel.pollingId,
                    pollingModel.actionName
                )
            }
        }

        // The maps are cleared only after the loop, because the loop reads each model's action.
        pollingModels.clear()
        listeners.clear()

        // Unregisters EventBus and the receiver, then stops PollingService if application is set.
        unregister()
        if (application == null)
            return
        // 不再需要轮询时候关闭服务
        application!!.stopService(
            Intent(
                application,
                PollingService::class.java
            )
        )
    }

    /**
     * 关闭轮询
     *
     * @param pollingId 要关闭的轮询id
     */
    fun stopPolling(pollingId: Int) {
        // Drops a queued Handler message for the id even when no model is stored.
        removeMessages(pollingId)

        var pollingModel: PollingModel? = null

        // Each model is stored under its own pollingId, so at most one entry matches.
        for (key in pollingModels.keys) {
            val model = pollingModels[key] ?: throw NullPointerException()
            if (model.pollingId == pollingId) {
                cancelAlarm(
                    application,
                    model.pollingId,
                    model.actionName
                )
                pollingModel = model
            }
        }

        if (pollingModel != null)
            // The model is removed only if one was found.
            pollingModels.remove(pollingId)

        if (listeners.containsKey(pollingId)) {
            listeners.remove(pollingId)
        }

        // When the last poll is stopped, the subscriber and the receiver are unregistered and
        // PollingService is stopped.
        if (pollingModels.isEmpty() && application != null) {
            unregister()
            // 不再需要轮询时候关闭服务
            application!!.stopService(
                Intent(
                    application ?: throw NullPointerException(),
                    PollingService::class.java
                )
            )
        }
    }

    /**
     * EventBus calls this subscriber for every PollingMessage posted to the default bus.
     */
    @Subscribe
    fun onEvent(message: PollingMessage?) {
        if (message == null)
            return

        when (message.type) {
            // The screen turned off: queued Handler messages for every id are dropped, and each
            // poll is handed to an alarm with delay 0, so it fires at once through AlarmManager.
            PollingMessage.Type.SCREEN_OFF -> {
                Log.d("MyPollingService", "SCREEN_OFF")
                for (pollingId in pollingModels.keys) {
                    removeMessages(pollingId)
                }

                for (pollingId in pollingModels.keys) {
                    val pollingModel = pollingModels[pollingId]
                    if (pollingModel != null)
                        scheduleAlarm(application, pollingModel, 0)
                }
            }

            // The screen turned on: each id's alarm is cancelled, and the poll moves back to the
            // Handler with delay 0, so it fires right away.
            PollingMessage.Type.SCREEN_ON -> {
                Log.d("MyPollingService", "SCREEN_ON")
                for (pollingId in pollingModels.keys) {
                    val pollingModel = pollingModels[pollingId]
                    if (pollingModel != null) {
                        cancelAlarm(
                            application,
                            pollingModel.pollingId,
                            pollingModel.actionName
                        ) // 取消该轮询的闹钟

                        sendPollingMessage(pollingModel, 0) // 触发该轮询
                    }
                }
            }

            else -> {
            }
        }
    }
}
