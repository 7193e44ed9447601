/*
 * Shows a scan screen for a seal code and hands a valid code back to whoever created it. create
 * stores the callback, and onViewCreated wires the close and torch controls before launching a
 * ScanFragment into the scanner container. Codes arrive by two routes: onScanComplete from the
 * launched scanner and onScanned as a registered ScanListener. Both routes go through
 * submitSealCode, which checks the code, calls the callback and pops this screen. The listener is
 * added right after launch and removed in onDestroyView.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.picstatus

import com.evrario.extmse.driver.util.px2dpApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.utils.ValidationUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class SealCodeScanFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Set only through create; when it is null, a valid code still closes the screen but reaches
     * no one.
     */
    private var resultCallback: ((String) -> Unit)? = null

    private var scanner: ScanFragment? = null

    companion object {
        fun create(resultCallback: ((String) -> Unit)?): SealCodeScanFragment {
            return SealCodeScanFragment().apply {
                this.resultCallback = resultCallback
            }
        }
    }

    /**
     * Errors play a sound and warn the user; successes with a non-empty code are submitted. In
     * both cases preview restarts, after 2 s for errors and 1 s for successes. The method always
     * returns false.
     */
    private fun onScanComplete(type: ScanResultType): Boolean {
        if (type is ScanResultType.ScanError) {
            context?.let {
                playRawAudio(it, R.raw.scan_error)
            }
            ToastFacade.showWarning(getString(R.string.scanning_failed))
            // After a failed read, preview resumes in 2 s, so the same bad
            // frame is not re-read at once.
            scanner?.restartPreviewAfterDelay(2000L)
        } else if (type is ScanResultType.ScanSuccess) {
            if (type.code.isNotEmpty()) {
                submitSealCode(type.code)
            }
            scanner?.restartPreviewAfterDelay(1000)
        }

        return false
    }

    private fun submitSealCode(queryCode: String) {
        // A code must pass ValidationUtils and be exactly 12 characters long. For example, an
        // 11-character code only shows the illegal-code warning and leaves the scanner open.
        if (ValidationUtils.isValidCode(queryCode) && queryCode.length == 12) {
            // The callback runs before pop, so the caller gets the code while this fragment is
            // still attached.
            resultCallback?.invoke(queryCode)
            pop()
        } else {
            ToastFacade.showWarning(getString(R.string.seal_code_illegal))
        }
    }

    private fun startScanner() {
        // Scale the 340dp frame of the 375dp-wide design to the actual screen width
        val width =
            px2dpApp((ScreenUtils.getScreenWidth(context)).toFloat()) * 1.0f
        // For example, if px2dpApp returns 414, then 414 / 375 * 340 = 375.36, which rounds to
        // 375. The frame height stays fixed at 130.
        val frameWidth = Math.round(width / 375f * 340)

        val builder = ScannerOptions.Builder()
        builder.setTipText("")
        builder.setFrameRatio(frameWidth.toFloat(), 130f)
        builder.setScanRectWidth(58f)
        builder.setLaserThickness(4f)
        builder.setClearMenuTypes(true)
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        builder.setFrameColor(resources.getColor(R.color.color_00aeff))
        builder.setCornerLength(26f)
        val scanOptions = builder.build()

        // The cast is nullable, so every later use of scanner goes through ?. and simply does
        // nothing if the launch returned null.
        scanner =
            ScanLauncher.launch(
                this,
                ScanFragment::class.java,
                R.id.scannerContainer,
                scanOptions,
                ::onScanComplete
            ) as ScanFragment?
        scanner?.addScanListener(this)
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // When isSupportLaserBargun is true, the torch toggle is hidden and never gets a click
        // handler.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                // The handler flips the selected state first, so it.isSelected, which refers to
                // the same view, already holds the new state. The torch and the label both follow
                // that new state.
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected =
                    !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text =
                    getString(if (it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_again_seal_up_scan_seal_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        startScanner()
    }

    override fun onDestroyView() {
        // Unregistering here keeps the scanner from calling onScanned on this fragment after its
        // view is gone.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun getOnBackPressSupport(): Boolean {
        // Back press closes this screen without invoking the callback, and returning true marks
        // the back press as handled.
        pop()
        return true
    }

    override fun onScanned(scanCode: String) {
        if (scanCode.isNotEmpty()) {
            submitSealCode(scanCode)
        }
    }

}
