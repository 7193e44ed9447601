/*
 * Runs a camera scan page that reads a seal code and passes it back through a callback. `create`
 * stores the callback. `onViewCreated` wires the close and torch controls, then embeds a scanner
 * fragment in `scannerContainer`. Codes can arrive either through the `onScanned` listener or
 * through the `onScanComplete` result function. Both paths feed `handleSealCode`, which calls the
 * callback and pops the page only for a valid code. The listener is detached in `onDestroyView`.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.againsealup

import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.extmse.driver.utils.ValidationUtils
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import kotlin.math.roundToInt

class TaskAgainSealUpScanSealCodeFragment : BaseFragment(), ScanFragment.ScanListener {

    companion object {
        /**
         * The callback is kept only in a field, not in the arguments Bundle, so a fragment built
         * any other way has no callback and `handleSealCode` just pops.
         */
        fun create(resultCallback: (sealCode: String) -> Unit): TaskAgainSealUpScanSealCodeFragment {
            return TaskAgainSealUpScanSealCodeFragment().apply {
                this.resultCallback = resultCallback
            }
        }
    }

    private var resultCallback: ((sealCode: String) -> Unit)? = null
    private var scanner: ScanFragment? = null

    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_again_seal_up_scan_seal_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initScanner()
    }

    private fun initScanner() {
        val screenWidth = ContextUtils.getScreenWidth(context)
        val screenDp = px2dpApp((screenWidth).toFloat())
        // The frame keeps the 340-of-375 dp width proportion. For example, a 411.43 dp screen
        // gives 411.43 / 375 × 340 ≈ 373.03, which rounds to 373.
        val rectWidth = ((screenDp * 1.0f / 375) * 340).roundToInt()
        val option = ScannerOptions.Builder().apply {
            setTipText("")
            setFrameRatio(rectWidth.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }.build()
        scanner = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            option,
            ::onScanComplete
        )
        scanner?.addScanListener(this)
    }

    override fun onScanned(scanCode: String) {
        if (scanCode.isNotEmpty()) {
            handleSealCode(scanCode)
        }
    }

    /**
     * Always returns false. On success the preview restarts after 1 s; after an error it plays a
     * sound, shows a warning and waits 2 s before restarting.
     */
    private fun onScanComplete(scanResult: ScanResultType): Boolean {
        when (scanResult) {
            is ScanResultType.ScanSuccess -> {
                if (scanResult.code.isNotEmpty()) {
                    handleSealCode(scanResult.code)
                }

                scanner?.restartPreviewAfterDelay(1000L)
            }
            is ScanResultType.ScanError -> {
                // 没有识别到
                context?.let { playRawAudio(it, R.raw.scan_error) }
                ToastFacade.showWarning(getString(R.string.scanning_failed), 2000)

                scanner?.restartPreviewAfterDelay(2000L)
            }
        }

        return false
    }

    private fun handleSealCode(scanCode: String) {
        // A code must both pass `isValidCode` and be exactly 12 characters long. A passing
        // 12-character code is returned and the page closes; an 11-character one only shows the
        // illegal-code toast. Empty codes never get here because both callers filter them out.
        if (ValidationUtils.isValidCode(scanCode)&&scanCode.length==12) {
            resultCallback?.invoke(scanCode)
            pop()
        } else {
            ToastFacade.showToast(getString(R.string.seal_code_illegal))
        }
    }

    private fun initView(){
        view?.findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            pop()
        }
        // On laser-bargun devices the torch button is hidden and never gets a click handler.
        if (isSupportLaserBargun){
            view?.findViewById<TextView>(ViewIds.flashlightSwitchTv)?.visibility= View.GONE
        }else{
            view?.findViewById<TextView>(ViewIds.flashlightSwitchTv)?.visibility= View.VISIBLE
            view?.findViewById<TextView>(ViewIds.flashlightSwitchTv)?.setOnClickListener {
                // The button's selected state holds the torch state. Each tap flips it, sets the
                // torch to match and swaps the label.
                it.isSelected=!it.isSelected
                scanner?.setTorchEnabled(it.isSelected)
                view?.findViewById<TextView>(ViewIds.flashlightSwitchTv)?.text=if (it.isSelected){
                    getString(R.string.tap_to_close)
                }else{
                    getString(R.string.tap_to_light_up)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The listener is removed before `super` so the scanner stops calling `onScanned` once the
        // view is gone.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }
}
