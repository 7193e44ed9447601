/*
 * Polling helpers: a screen-state check through PowerManager, and a runner that prints the stack
 * trace of any Throwable from its task and then runs the optional follow-up in a finally block.
 */
package com.solrodor.polling.util

import android.content.Context
import android.os.PowerManager

object PollingUtils {

    @JvmStatic
    fun isScreenOn(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager?.isScreenOn ?: false
    }


    /**
     * finallyRunnable runs after runnable, whether it threw or not.
     */
    fun runSafely(runnable: Runnable?, finallyRunnable: Runnable? = Runnable { }) {
        try {
            runnable?.run()
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            finallyRunnable?.run()
        }
    }
}
