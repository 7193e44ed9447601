/*
 * Serializes print jobs for the current Bluetooth printer through a bounded queue. addPrintTask
 * enqueues a View or Bitmap with callbacks, and executeNext starts at most one job at a time,
 * guarded by isPrinting. doPrint renders, binarizes and sends the image on a background thread,
 * choosing a print path by device name. Every finishing path calls resetPrintingState, which
 * clears the flag and pulls the next job, while event-bus codes reconnect or disconnect
 * ZpPrintUtils.
 */
package com.evrario.extmse.driver.print

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.gprinter.command.EscCommand
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.util.binarize
import com.evrario.extmse.driver.util.runAsync
import com.evrario.extmse.driver.util.runOnMainThread
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.resources.ResourceUtils
import app.toast.ToastFacade
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.LinkedBlockingDeque

object PrintUtils {
    /**
     * Holds at most 128 jobs; offer returns false when full, so addPrintTask then drops the job
     * without any callback.
     */
    private val queue = LinkedBlockingDeque<PrintAction>(128)

    init {
        // Subscribing in init means events are received only after the object is first accessed.
        EventPoster.register(this)
    }

    /**
     * Set to true only inside executeNext's synchronized block and cleared by resetPrintingState
     * once a job ends or is abandoned.
     */
    private var isPrinting = false

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.code) {
            2004 -> {
                onPrinterConnected()
            }
            2005, 2006 -> {
                ZpPrintUtils.disconnectPrinter()
            }
        }
    }

    /**
     * Resets even without a connection so the queue is re-examined; executeNext itself refuses to
     * start while no connection exists.
     */
    private fun onPrinterConnected() {
        if (BluetoothManager.currentConnection() != null) {
            ZpPrintUtils.reconnect()
        }
        resetPrintingState()
    }

    fun release() {

    }

    private fun doPrint(action: PrintAction) {
        runAsync {
            val content = action.content

            val bmp = if (content is View) {
                // UNSPECIFIED specs let the View take its own desired size before it is laid out
                // at the origin and cached as a bitmap.
                content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                content.layout(0, 0, content.measuredWidth, content.measuredHeight)
                content.buildDrawingCache()
                // A null drawing cache reports failure on the main thread and moves on to the next
                // job.
                content.drawingCache ?: run {
                    runOnMainThread {
                        action.failFun?.invoke()
                    }
                    resetPrintingState()
                    return@runAsync
                }
            } else {
                // Content that is neither a View nor a Bitmap becomes null and is skipped with no
                // callback.
                content as? Bitmap
            } ?: run {
                resetPrintingState()
                return@runAsync
            }

            val processedBmp = binarize(bmp)
            // With no current connection the job is discarded silently.
            val printer = BluetoothManager.currentConnection() ?: run {
                resetPrintingState()
                return@runAsync
            }

            when {
                // Name substrings are tested in order and the first match wins; a name matching
                // none of them falls through to failure.
                printer.device.name.contains("BTP") -> {
                    val command = EscCommand()
                    command.addBitmap(processedBmp)
                    // Success is reported as soon as writeDataToPrinter returns.
                    command.writeDataToPrinter()
                    runOnMainThread {
                        action.successFun?.invoke()
                    }
                    resetPrintingState()
                }
                printer.device.name.contains("XT423") -> {
                    ZpPrintUtils.printBitmap(processedBmp, ZpPrintUtils.BluePrintType.ZiCoxXT423, {
                        runOnMainThread {
                            action.successFun?.invoke()
                        }
                        resetPrintingState()
                    }, {
                        // For View content a failure opens an error dialog and reconnects instead
                        // of calling failFun.
                        if (content is View) {
                            ziCoxPrintFail(content.context)
                        } else {
                            runOnMainThread {
                                action.failFun?.invoke()
                            }
                            resetPrintingState()
                        }
                    })
                }
                printer.device.name.contains("SFH") -> ZpPrintUtils.printBitmap(processedBmp, ZpPrintUtils.BluePrintType.ZiCoxCC3, {
                    runOnMainThread {
                        action.successFun?.invoke()
                    }
                    resetPrintingState()
                }, {
                    if (content is View) {
                        ziCoxPrintFail(content.context)
                    } else {
                        runOnMainThread {
                            action.failFun?.invoke()
                        }
                        resetPrintingState()
                    }
                })
                else -> {
                    runOnMainThread {
                        action.failFun?.invoke()
                    }
                    resetPrintingState()
                }
            }
        }
    }

    private fun executeNext() {
        Log.d("print", "executeNext")
        // A quick unlocked check; the same condition is re-tested under the lock.
        if (queue.size == 0) return
        Log.d("print", "queue is null")
        synchronized(this) {
            if (isPrinting) return
            if (queue.size == 0) return
            if (BluetoothManager.currentConnection() == null) return
            // For supported devices the job waits in the queue until ZpPrintUtils is connected;
            // event 2004 then resumes it through resetPrintingState.
            if (BluetoothManager.isCurrentDeviceSupported() && !ZpPrintUtils.isConnected()) return
            isPrinting = true
            Log.d("print", "doPrint")
            // offer appends at the tail and pop takes the head, so jobs run in arrival order.
            doPrint(queue.pop())
        }
    }

    private fun resetPrintingState() {
        Log.d("print", "isPrinting 置为 false")
        isPrinting = false
        // Chains jobs: each finished job triggers the next queued one.
        executeNext()
    }

    private fun ziCoxPrintFail(context: Context) {
        runOnMainThread {
            // The context must be a FragmentActivity, otherwise the cast throws.
            val builder = NXDialog.createConfirmBuilder(context as FragmentActivity)
            builder.setMessage(ResourceUtils.getString(R.string.printing_error))
            builder.addButton(DialogButton<(DialogFragment) -> Unit>(ResourceUtils.getString(R.string.close), DialogButtonType.Normal))
            builder.build().show()
            // A failed reconnect is only logged; the queue still advances.
            try {
                ZpPrintUtils.reconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            resetPrintingState()
        }
    }

    fun addPrintTask(content: Any,
                     onFail: (() -> Unit)?,
                     onSuccess: (() -> Unit)?) {
        // PrintAction takes success before failure, the reverse of this method's parameters.
        queue.offer(PrintAction(content, onSuccess, onFail))
        ToastFacade.showWarning(ResourceUtils.getString(R.string.printing) + "...")
        executeNext()
    }

}
