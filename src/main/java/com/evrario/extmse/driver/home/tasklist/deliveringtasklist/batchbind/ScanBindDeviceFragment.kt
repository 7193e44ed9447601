/*
 * Scans a device code, from the embedded camera ScanFragment or from onScanned, and passes the
 * first non-empty code to the callback given to newInstance before popping itself. onViewCreated
 * sets up the back and torch controls first. It then launches the scanner into scannerContainer
 * and registers this fragment as its listener. onDestroyView removes that listener. Camera results
 * go through onScanComplete, which plays an error sound and warns on failure.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchbind

import com.evrario.extmse.driver.util.px2dpApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_scan_bind_device.*

class ScanBindDeviceFragment : BaseFragment(), ScanFragment.ScanListener {
    // Set only through newInstance; when it is null, a successful scan still pops and toasts but
    // reports the code to no one.
    private var callback: ((String)->Unit)? = null
    private var scanner: ScanFragment? = null

    companion object {
        fun newInstance(callback: (String)->Unit): ScanBindDeviceFragment {
            return ScanBindDeviceFragment().also {
                it.callback = callback
            }
        }
    }

    private fun onScanComplete(scanResult: ScanResultType): Boolean {
        when (scanResult) {
            is ScanResultType.ScanError -> {
                context?.also {
                    playRawAudio(context = it, resId = R.raw.scan_error)
                }
                ToastFacade.showWarning(getString(R.string.scanning_failed))
            }

            is ScanResultType.ScanSuccess -> {
                onScanSuccess(scanResult.code)
            }
        }

        // The preview restarts 2000 ms after either outcome, so scanning resumes after an error or
        // an empty code.
        scanner?.restartPreviewAfterDelay(2000L)
        return false
    }

    private fun onScanSuccess(scanStr: String) {
        // An empty code is ignored and the fragment stays open for another scan.
        if (scanStr.isNotEmpty()) {
            callback?.also { it(scanStr) }

            pop()

            ToastFacade.showWarning(getString(R.string.scan_bind_device_scan_success))
        }
    }

    private fun setupScanner() {
        // Frame width scaled from a 340 of 375 design width
        val width = px2dpApp((ScreenUtils.getScreenWidth(context)).toFloat())
        // Keeps the 340-of-375 design proportion: a width of 360 gives round(360 / 375 * 340) =
        // 326, which is passed with 130 to setFrameRatio.
        val height = Math.round((width * 1f / 375) * 340)
        ScannerOptions.Builder().apply {
            setTipText("") // 提示文案
            setFrameRatio(height.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }.build().also { options ->
            scanner = ScanLauncher.launch(
                fragment = this,
                clazz = ScanFragment::class.java,
                requestCode = R.id.scannerContainer,
                options = options,
                onScanComplete = ::onScanComplete
            ) as ScanFragment?

            scanner?.addScanListener(this)
        }
    }

    private fun initAction() {
        backIv.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Handsets with a laser scanner hide the torch toggle. On other devices, each tap flips
        // isSelected, passes the new state to setTorchEnabled and swaps the label.
        if (isSupportLaserBargun) {
            // 手持机
            flashlightSwitchTv.visibility = View.GONE
        } else {
            // 非手持机
            flashlightSwitchTv.visibility = View.VISIBLE
            flashlightSwitchTv.setOnClickListener { view ->
                flashlightSwitchTv.isSelected = !flashlightSwitchTv.isSelected
                scanner?.setTorchEnabled(view.isSelected)
                flashlightSwitchTv.text = if (view.isSelected) getString(R.string.tap_to_close) else getString(R.string.tap_to_light_up)
                UatuViewTrackingManager.trackViewOnClick(view)
            }
        }
    }

    override fun onScanned(scanCode: String) {
        onScanSuccess(scanCode)
    }

    // Pops and returns true, so the back press is consumed here.
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_scan_bind_device, container, false)

    override fun onDestroyView() {
        // Unregisters so the scanner no longer calls onScanned on this fragment once its views are
        // gone.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
        setupScanner()
    }
}
