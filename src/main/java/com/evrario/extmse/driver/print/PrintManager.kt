/*
 * Serializes print jobs to a Bluetooth printer: print() enqueues a PrintAction, and executeNext()
 * starts at most one job at a time, guarded by the isPrinting flag. doPrint turns a View or Bitmap
 * into a binarized image on a background thread and routes it by device name to ZpPrintUtils or to
 * an EscCommand. Every return path of a job calls resetPrinting, which clears the flag and pulls
 * the next job, so the queue advances by itself. Bus events trigger a reconnect or a disconnect.
 */
package com.evrario.extmse.driver.print

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.gprinter.command.EscCommand
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.print.ZpPrintUtils.BluePrintType
import com.evrario.extmse.driver.util.binarize
import com.evrario.extmse.driver.util.runAsync
import com.evrario.extmse.driver.util.runOnMainThread
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import app.resources.ResourceUtils
import app.toast.ToastFacade
import java.util.concurrent.LinkedBlockingDeque
import org.greenrobot.eventbus.Subscribe

object PrintManager {

    /**
     * Pending jobs in FIFO order (offer at the tail, pop from the head). With 128 jobs waiting,
     * offer returns false and the new job is not queued.
     */
    private val queue = LinkedBlockingDeque<PrintAction>(128)
    /**
     * True while one job is in flight. It is set only inside executeNext's lock and cleared only
     * by resetPrinting.
     */
    private var isPrinting = false

    init {
        // Subscribes this object to bus events the first time the object is accessed.
        EventPoster.register(this)
    }

    /**
     * Has an empty body; calling it only forces the object's initializer, and so the event
     * registration, to run.
     */
    fun init() {
    }

    private fun showError(context: Context) {
        runOnMainThread {
            // The context must be a FragmentActivity, since it is cast to one for the dialog
            // builder.
            val builder = DialogHelper.createBuilder(context as FragmentActivity)
            builder.setMessage(ResourceUtils.getString(R.string.printing_error))
            builder.addButton(ButtonMessageWrapper(ResourceUtils.getString(R.string.close), ButtonStatus.Default))
            builder.build().showDialog()
            try {
                ZpPrintUtils.reconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The queue resumes here once the reconnect attempt has ended.
            resetPrinting()
        }
    }

    private fun checkPrinter() {
        // Reconnects only for devices whose names contain XT423 or SFH; with any other device, or
        // none, it just resumes the queue.
        BluetoothManager.currentConnectDevice?.run {
            if (device.name.contains("XT423")) {
                ZpPrintUtils.reconnect()
            } else if (device.name.contains("SFH")) {
                ZpPrintUtils.reconnect()
            }
        }
        resetPrinting()
    }

    private fun executeNext() {
        Log.d("print", "executeNext")
        // Cheap empty check before taking the lock; the state is checked again inside it.
        if (queue.size == 0) return
        Log.d("print", "queue is null")


        synchronized(this) {
            if (isPrinting) return
            if (queue.size == 0) return
            // With no connected device, the job stays queued until a later call, such as the one
            // from checkPrinter, retries.
            BluetoothManager.currentConnectDevice ?: return
            // For devices BluetoothManager reports as supported, printing waits until ZpPrintUtils
            // reports a connection; other devices start at once.
            if (BluetoothManager.isCurrentDeviceSupported()) {
                if (ZpPrintUtils.isConnected()) {
                    isPrinting = true
                } else {
                    return
                }
            } else {
                isPrinting = true
            }
            Log.d("print", "doPrint")
            val printContent = queue.pop()
            doPrint(printContent)
        }
    }

    /**
     * Every return path of doPrint ends here, so clearing the flag and calling executeNext chains
     * straight to the next queued job.
     */
    private fun resetPrinting() {
        Log.d("print", "isPrinting 置为 false")
        isPrinting = false
        executeNext()
    }

    /**
     * Through checkPrinter, event 2004 also resumes the queue, so it can start jobs that were
     * waiting for a device.
     */
    @Subscribe
    fun onReceiveMessage(msg: EventBean) {
        when (msg.type) {
            2004 -> {
                checkPrinter()
            }
            2005, 2006 -> {
                ZpPrintUtils.disconnectPrinter()
            }
        }
    }

    private fun doPrint(action: PrintAction) {
        runAsync {
            // A View is measured with UNSPECIFIED specs so it takes its natural size, then laid
            // out at the origin and captured from its drawing cache.
            val printBitmap = (action.content as? View)?.run {
                measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                layout(0, 0, measuredWidth, measuredHeight)
                buildDrawingCache()
                if (drawingCache == null) {
                    runOnMainThread {
                        action.failFun?.invoke()
                    }
                    resetPrinting()
                    return@runAsync
                }
                drawingCache
            } ?: (action.content as? Bitmap)
            // Content that is neither a View nor a Bitmap ends here without calling failFun.
            if (printBitmap == null) {
                resetPrinting()
                return@runAsync
            }
            val compressedImg = binarize(printBitmap)
            val currentDevice = BluetoothManager.currentConnectDevice ?: run {
                resetPrinting()
                return@runAsync
            }

            // Names containing BTP take the ESC path below; XT423 and SFH pick a ZpPrintUtils
            // type; any other name fails. A name containing both BTP and XT423 takes the ESC path,
            // because BTP is tested first.
            if (!currentDevice.device.name.contains("BTP")) {
                val printType = if (currentDevice.device.name.contains("XT423")) {
                    BluePrintType.ZiCoxXT423
                } else if (currentDevice.device.name.contains("SFH")) {
                    BluePrintType.ZiCoxCC3
                } else {
                    runOnMainThread {
                        action.failFun?.invoke()
                    }
                    resetPrinting()
                    return@runAsync
                }
                ZpPrintUtils.printBitmap(compressedImg, printType, {
                    runOnMainThread {
                        action.successFun?.invoke()
                    }
                    resetPrinting()
                }, {
                    // View jobs show the error dialog in the view's context, which reconnects and
                    // resumes the queue without calling failFun; other jobs call failFun.
                    if (action.content is View) {
                        showError(action.content.context)
                    } else {
                        runOnMainThread {
                            action.failFun?.invoke()
                        }
                        resetPrinting()
                    }

                })
                return@runAsync
            }

            val command = EscCommand().apply {
                addBitmap(compressedImg)
            }

            // successFun follows this write without checking any result.
            command.writeDataToPrinter()

            runOnMainThread {
                action.successFun?.invoke()
            }
            resetPrinting()
        }
    }

    fun print(content: Any, successFun: (() -> Unit)? = null, failFun: (() -> Unit)? = null) {
        // Jobs queue even while another is printing; executeNext starts this one only when nothing
        // is in flight.
        queue.offer(PrintAction(content, successFun, failFun))
        ToastFacade.showWarning(ResourceUtils.getString(R.string.printing) + "...")

        executeNext()
    }

}
