/*
 * Scanner fragment that also takes barcodes from a hardware scanner broadcast when
 * isSupportLaserBargun is set; in that case camera start is disabled in onCreate. A receiver is
 * registered in onResume and unregistered and cleared in onStop. Each received code is trimmed and
 * passed to every registered ScanListener in the order they were added.
 */
package com.evrario.extmse.driver.base

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.scan.ScannerFragment

/**
 * 扫描Fragment，支持扫描枪广播
 */
open class ScanFragment : ScannerFragment() {
    private var scanReceiver: ScanBroadcastReceiver? = null
    /**
     * Duplicates are allowed: a listener added twice gets each code twice, and removeScanListener
     * drops one entry.
     */
    private val listeners: ArrayList<ScanListener> = arrayListOf()

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun addMenuItems() {
        try {
            scanReceiver = ScanBroadcastReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.android.server.scannerservice.broadcast")
            // Registration errors are swallowed; scanReceiver stays set, so onResume will not
            // retry until onStop clears it.
            activity?.registerReceiver(scanReceiver, intentFilter)
        } catch (ex: IllegalArgumentException) {
        }
    }

    fun addScanListener(listener: ScanListener) {
        listeners.add(listener)
    }

    fun removeScanListener(listener: ScanListener) {
        listeners.remove(listener)
    }

    fun dispatchScanCode(scanCode: String) {
        listeners.forEach {
            it.onScanned(scanCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCameraInitAllowed(!isSupportLaserBargun)
    }

    override fun onResume() {
        super.onResume()
        // Runs on resume; a receiver is built and registered only if none is registered yet.
        if (isSupportLaserBargun && scanReceiver == null) {
            addMenuItems()
        }
    }

    override fun onStop() {
        super.onStop()
        if (scanReceiver != null) {
            try {
                activity?.unregisterReceiver(scanReceiver)
            } catch (ex: IllegalArgumentException) {
            }
            // Cleared so the next onResume registers a fresh receiver.
            scanReceiver = null
        }
    }

    private inner class ScanBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var barocde = intent.getStringExtra("scannerdata")
            // Null or empty extras are ignored; text made only of spaces or line breaks passes
            // this check and is dispatched as an empty string.
            if (barocde.isNullOrEmpty()) {
                return
            }
            barocde = barocde.trim(' ', '\n', '\r')
            dispatchScanCode(barocde)
        }
    }

    interface ScanListener {
        //获取到数据
        fun onScanned(scanCode: String)
    }
}
