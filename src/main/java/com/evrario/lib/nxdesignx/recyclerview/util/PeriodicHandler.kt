/*
 * Runs a command repeatedly on the Handler of the thread that calls create(), first after
 * initialDelay and then again period after each run finishes, so the command's own run time adds
 * to the gap. create() starts the cycle at once; stop() removes all pending posts and sets a flag
 * that onTick checks, and the flag is never cleared, so a stopped instance cannot restart. With
 * initialDelay 2, period 5 and SECONDS, the first run is at 2000 ms and each later one 5000 ms
 * after the previous run ends.
 */
package com.evrario.lib.nxdesignx.recyclerview.util

import android.os.Handler
import android.util.Log
import java.util.concurrent.TimeUnit

class PeriodicHandler private constructor() {
    private val handler = Handler()
    private var period: Long = 0
    private var initialDelay: Long = 0
    private var unit = TimeUnit.SECONDS
    private lateinit var command: () -> Unit
    private var stopped = false

    fun stop() {
        stopped = true
        Log.d("PeriodicHandler$this", "stop")
        handler.removeCallbacksAndMessages(null)
    }

    private fun postInitialDelay() {
        handler.postDelayed({
            onTick()
        }, unit.toMillis(initialDelay))
    }

    private fun onTick() {
        Log.d("PeriodicHandler$this", "periodRun: $stopped")
        if (!stopped) {
            command.invoke()
            handler.postDelayed({
                onTick()
            }, unit.toMillis(period))
        }
    }

    companion object {
        /**
         * 创建定时任务
         *
         * @param initialDelay 首次加载延时时间
         * @param period 间隔时间
         * @param unit 间隔时间单位
         * @param command 需要定时调用的函数
         */
        fun create(initialDelay: Long, period: Long, unit: TimeUnit, command: () -> Unit): PeriodicHandler {
            // A zero or negative period is rejected; a negative initialDelay is clamped to 0.
            if (period <= 0) {
                throw IllegalArgumentException()
            }
            val perHandler = PeriodicHandler()
            perHandler.command = command
            perHandler.initialDelay = if (initialDelay < 0) 0 else initialDelay
            perHandler.period = period
            perHandler.unit = unit
            perHandler.postInitialDelay()
            return perHandler
        }
    }


}
