/*
 * Serialises print jobs so that only one at a time goes to ZpPrintUtils, off the main thread. The
 * printing flag is checked and set under synchronized, and each job's success, failure or
 * exception clears it and starts the next job. Caller callbacks are posted to the main thread.
 */
package com.evrario.extmse.driver.print

import android.util.Log
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.util.runAsync
import com.evrario.extmse.driver.util.runOnMainThread
import app.toast.ToastFacade
import java.util.concurrent.LinkedBlockingDeque

object CloudPrintUtils {

    /**
     * Holds up to 128 jobs in arrival order, added at the tail and popped from the head; offer
     * discards a job when the deque is full.
     */
    private val pendingActions = LinkedBlockingDeque<PrintAction>(128)

    // Set while a print job is in flight; cleared by the job's success or failure callback.
    @Volatile
    private var printing = false

    fun enqueuePrint(data: String, successFun: (() -> Unit)? = null, failFun: (() -> Unit)? = null) {
        pendingActions.offer(PrintAction(data, successFun, failFun))
        ToastFacade.showInfo("打印中...")
        tryPrintNext()
    }

    private fun tryPrintNext() {
        // This fast exit takes no lock, so emptiness is checked again inside the lock because
        // another thread may pop in between.
        if (pendingActions.isEmpty()) return
        synchronized(this) {
            if (printing) return
            if (pendingActions.isEmpty()) return
            // Without a ready device the job stays queued until a later enqueue or job completion
            // retries.
            if (BluetoothManager.getConnectedDevice() == null) {
                return
            }
            if (BluetoothManager.isCurrentDeviceSupported() && !ZpPrintUtils.isConnected()) {
                return
            }
            printing = true
            Log.d("print", "doPrint")
            executePrint(pendingActions.pop())
        }
    }

    private fun executePrint(action: PrintAction) {
        Log.e("print", "print data：" + action.data)
        runAsync {
            try {
                ZpPrintUtils.print(action.data.toByteArray(charset("GBK")), {
                    runOnMainThread { action.successFun?.invoke() }
                    printing = false
                    tryPrintNext()
                }, {
                    runOnMainThread { action.failFun?.invoke() }
                    printing = false
                    tryPrintNext()
                })
            } catch (e: Exception) {
                ToastFacade.showError("打印错误，请重试")
                runOnMainThread { action.failFun?.invoke() }
                printing = false
                tryPrintNext()
            }
        }
    }

    private data class PrintAction(
            val data: String,
            val successFun: (() -> Unit)?,
            val failFun: (() -> Unit)?
    )
}
