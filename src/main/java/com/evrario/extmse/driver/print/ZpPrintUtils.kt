/*
 * Keeps one printer session for the current Bluetooth device and prints bitmaps or raw command
 * bytes through it. connectPrinter sets up the session only for device names containing XT423 or
 * SFH and stores the result in connected, which the print methods check before sending. Most
 * methods lock on this object, so prints and connection changes run one at a time.
 */
package com.evrario.extmse.driver.print

import android.graphics.Bitmap
import android.util.Log
import app.base.BaseApplication
import com.baidu.tts.loopj.AsyncHttpClient
import com.evrario.extmse.driver.bluetooth.BluetoothManager

object ZpPrintUtils{
    /**
     * Created in connectPrinter and dropped by disconnectPrinter; it stays null until a matching
     * device connects.
     */
    private var printer: zpCPCLSDK.zpCPCLSDK.b? = null
    private var connected = false
    // a -1 status still counts as success on the first print
    private var firstAttempt = true

    fun connectPrinter() {
        synchronized(this) {
            Log.e("zhike","链接状态 $connected")
            val device = BluetoothManager.currentConnectDevice
            // With no current device, or one with another name, nothing changes and any earlier
            // session is kept.
            if (device != null && (device?.device!!.name.contains("XT423")
                            || device?.device!!.name.contains("SFH"))) {
                // Any previous session is closed first so that only one SDK object is live; the
                // lock is reentrant, so this nested call does not block.
                disconnectPrinter()
                printer = zpCPCLSDK.zpCPCLSDK.b(BaseApplication.getContext())
                val address = device.device.address
                // connected takes the Boolean returned by a(address).
                connected = printer?.a(address) ?: true

                Log.e("zhike", if (connected) {
                    "zhikechenggong $address"
                }
                else {
                    "zhikeshibai $address"
                })
            }
        }
    }

    fun printBitmap(bitmap: Bitmap,printType:BluePrintType,
                    successFun:(() -> Unit)?,failFun:(() -> Unit)?,
                    ) {
        synchronized(this) {
            Log.d("print","real print")
            if (!connected) {
                failFun?.invoke()
                return
            }
            Log.d("print","isConnected true")
            // Target size in pixels is 560x800 by default and 576x805 for ZiCoxCC3; the bitmap is
            // stretched to it without keeping its aspect ratio, e.g. a 1120x1600 image is halved
            // on each side.
            var height = 800
            var width = 560
            if (printType == BluePrintType.ZiCoxCC3) {
                height = 805
                width = 576
            }
            try {
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                AsyncHttpClient.log.e("PrintUtil willBePrintBitmap","${scaledBitmap.byteCount}\n device state:${BluetoothManager.currentConnectDevice?.device?.bondState}")
                printer?.a(600 ,810)
                printer?.a(0,0,0,0,scaledBitmap)
                printer?.b(0,1)
                //发送打印指令
                printer?.c()
                val status = printer?.a()
                Log.d("print","发送指令")
                if (status != null && (status == -1 && firstAttempt) || status == 0){
                    Log.e("zhike","$status"+"打印正常")
                    Log.d("print","打印正常")
                    successFun?.invoke()
                }else{
                    Log.e("zhike","$status"+"打印失败")
                    Log.d("print","打印失败")
                    failFun?.invoke()
                }
                // Cleared after the first attempt that reaches this point, whether it passed or
                // failed; an early return or an exception leaves it set.
                firstAttempt = false
            } catch (e: Exception) {
                Log.e("zhike",e.message.toString())
                failFun?.invoke()
            }
        }
    }

    /**
     * Sends raw printer commands (the cloud-print CPCL text) as they are; the status is read as in
     * printBitmap.
     */
    fun print(data: ByteArray, successFun: (() -> Unit)?, failFun: (() -> Unit)?) {
        synchronized(this) {
            if (!connected || printer?.a(data) != true) {
                failFun?.invoke()
                return
            }
            // Only status 0 counts as success here, and firstAttempt is neither read nor cleared.
            if (printer?.a() == 0) successFun?.invoke() else failFun?.invoke()
        }
    }

    fun disconnectPrinter() {
        synchronized(this) {
            try {
                // If this call throws, printer and connected keep their old values.
                printer?.b()
                printer = null
                connected = false
            }
            catch (e : Exception) {
                e.printStackTrace()
            }
        }

    }

    fun isConnected() : Boolean {
        return connected
    }

    /**
     * This goes through connectPrinter's name check again, so an unmatched device ends up
     * disconnected.
     */
    fun reconnect() {
        disconnectPrinter()
        connectPrinter()
    }

    enum class BluePrintType{
        ZiCoxXT423 , ZiCoxCC3
    }
}
