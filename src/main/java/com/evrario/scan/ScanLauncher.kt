package com.evrario.scan

import androidx.fragment.app.Fragment
import com.evrario.scan.common.ScanResultType

object ScanLauncher {

    private var scannerOptions: ScannerOptions? = null

    private var onScanComplete: ((ScanResultType) -> Boolean)? = null

    private var beforeScanCallback: (() -> Unit)? = null

    private var afterScanCallback: (() -> Unit)? = null

    fun getBeforeScanCallback() = beforeScanCallback

    fun getAfterScanCallback() = afterScanCallback

    fun <Clazz : ScannerFragment> launch(
        fragment: Fragment,
        clazz: Class<Clazz>,
        requestCode: Int,
        options: ScannerOptions,
        onScanComplete: (ScanResultType) -> Boolean,
        beforeScanCallback: (() -> Unit)? = null,
        afterScanCallback: (() -> Unit)? = null
    ): Clazz {
        // One shared slot: each launch replaces the previous options and callbacks, and they stay
        // set until the next launch.
        scannerOptions = options
        ScanLauncher.onScanComplete = onScanComplete
        ScanLauncher.beforeScanCallback = beforeScanCallback
        ScanLauncher.afterScanCallback = afterScanCallback
        return ScannerFragment.newInstance(fragment, clazz, requestCode)
    }

    fun getOnScanComplete() = onScanComplete

    fun getScannerOptions() = scannerOptions

}
