/*
 * Runs a camera scanner screen that hands one scanned code to a caller-supplied callback and then
 * closes itself. newInstance stores the callback, and onViewCreated wires the buttons and then
 * launches a ScanFragment into the container, with a frame sized to the screen width. Codes arrive
 * through onScanComplete for camera results and through onScanned as the registered ScanListener.
 * Both paths end in showScanResult.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchoperates.batchbindftb

import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import kotlinx.android.synthetic.main.fragment_scan_bind_device.*
class BatchBindFTBScannerFragment : BaseFragment(), ScanFragment.ScanListener {
    private var scannerFragment: ScanFragment? = null
    // This is a plain field set only by newInstance, so it stays null if the fragment is built any
    // other way; the safe call in showScanResult then skips it.
    private var resultCallback: ((String) -> Unit)? = null

    companion object {
        fun newInstance(callback: ((String) -> Unit)?) =
            BatchBindFTBScannerFragment().also {
                it.resultCallback = callback
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_scan_bind_device, container, false)
    }

    override fun onDestroyView() {
        // Unregistering here stops the scanner from calling onScanned on this fragment once its
        // view is gone.
        scannerFragment?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
        initScanFrag()
    }

    private fun onBackClicked(view: View) {
        pop()
    }

    private fun onFlashlightClicked(view: View) {
        // The click listener is attached only to flashlightSwitchTv, so view is that same widget
        // and view.isSelected below reads the state just toggled.
        flashlightSwitchTv.isSelected = !flashlightSwitchTv.isSelected
        scannerFragment?.setTorchEnabled(view.isSelected)
        flashlightSwitchTv.text = if (view.isSelected) getString(R.string.tap_to_close) else getString(R.string.tap_to_light_up)
    }

    private fun initAction() {
        backIv.setOnClickListener { onBackClicked(it) }
        // On laser-bargun devices the flashlight switch is hidden and never gets a listener.
        if (isSupportLaserBargun) {
            flashlightSwitchTv.visibility = View.GONE
        } else {
            flashlightSwitchTv.visibility = View.VISIBLE
            flashlightSwitchTv.setOnClickListener { onFlashlightClicked(it) }
        }
    }

    private fun initScanFrag() {
        // Scan frame width scaled from a 375-wide design to the current screen
        val ratio = px2dpApp((ContextUtils.getScreenWidth(context)).toFloat()).let { it * 1.0f / 375 }
        val scanWidth = ratio * 340
        scannerFragment = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            ScannerOptions.Builder().let {
                it.setTipText("")
                it.setFrameRatio(Math.round(scanWidth).toFloat(), 130f)
                it.setScanRectWidth(58f)
                it.setLaserThickness(4f)
                it.setClearMenuTypes(true)
                it.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
                it.setFrameColor(resources.getColor(R.color.color_00aeff))
                it.setCornerLength(26f)
                it.build()
            },
            ::onScanComplete
        ) as ScanFragment?
        scannerFragment?.addScanListener(this)
    }

    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanError -> {
                // The error sound is skipped when the fragment has no context, but the toast is
                // still shown.
                context?.let {
                    playRawAudio(it, R.raw.scan_error)
                }
                ToastFacade.showError(getString(R.string.scanning_failed), 2000)
            }
            is ScanResultType.ScanSuccess -> {
                showScanResult(result.code)
            }
        }
        // Both outcomes reach this line, so the preview restarts after 2000 ms.
        scannerFragment?.restartPreviewAfterDelay(2000L)
        return false
    }

    private fun showScanResult(result: String) {
        // Empty codes are dropped without feedback. A non-empty code is passed to the callback
        // first, then the screen is popped, then the success toast is shown.
        if (result.isNotEmpty()) {
            resultCallback?.invoke(result)
            pop()
            ToastFacade.showInfo(getString(R.string.scan_bind_device_scan_success))
        }
    }

    override fun onScanned(scanCode: String) {
        showScanResult(scanCode)
    }

    override fun getOnBackPressSupport(): Boolean {
        // Returning true marks the back press as handled after popping.
        pop()
        return true
    }
}
