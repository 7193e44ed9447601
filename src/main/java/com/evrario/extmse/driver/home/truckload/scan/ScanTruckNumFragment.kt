/*
 * Scans one code, gives it to the host activity, and closes. onViewCreated wires the close and
 * flashlight controls, then launches a ScanFragment child with onScanComplete as its result
 * callback and this fragment as its ScanListener. A success from either path goes to
 * handleScanCode, which notifies, beeps and pops, so the first code ends the screen. An error
 * keeps the screen open with a sound, a toast and the preview resumed after 2 s. Nothing is kept
 * between scans.
 */
package com.evrario.extmse.driver.home.truckload.scan

import android.app.Activity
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
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class ScanTruckNumFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Set only when the host activity implements StringCallback. If it is null, a scanned code is
     * dropped but the screen still closes.
     */
    private var listener: StringCallback? = null
    private var scanner : ScanFragment? = null

    companion object {
        fun newInstance(): ScanTruckNumFragment {
            return ScanTruckNumFragment()
        }
    }

    /**
     * 处理扫码结果
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        // Only the error branch resumes the preview, because a success closes the screen instead.
        // Both branches return false.
        if (result is ScanResultType.ScanError) {
            //恢复扫码UI
            scanner?.restartPreviewAfterDelay(2000L)
            context?.let { playRawAudio(it, R.raw.scan_error) }
            ToastFacade.showError(getString(R.string.scanning_failed), 2000)
        } else if (result is ScanResultType.ScanSuccess) {
            handleScanCode(result.code)
        }
        return false
    }

    /**
     * The listener is notified before pop, so the host gets the code while this fragment is still
     * attached.
     */
    private fun handleScanCode(code: String) {
        listener?.onItemSelected(code)
        context?.let { playRawAudio(it, R.raw.beep) }
        pop()
    }

    private fun initScanner() {
        val densityFullDp = DensityUtils.px2dpApp(ScreenUtils.getScreenWidth(context).toFloat())
        // Same scaling as the order scanner. For example, a 360 dp screen gives 360/375·340 =
        // 326.4, which rounds to 326.
        val frameWidth = Math.round((1f * densityFullDp / 375f) * 340)

        val builder = ScannerOptions.Builder()
        builder.setTipText("")
        builder.setFrameRatio(frameWidth.toFloat(), 130f)
        builder.setScanRectWidth(58f)
        builder.setLaserThickness(4f)
        builder.setClearMenuTypes(true)
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        builder.setFrameColor(resources.getColor(R.color.color_00aeff))
        builder.setCornerLength(26f)
        val options = builder.build()
        val frag = ScanLauncher.launch(
            this, ScanFragment::class.java,
            R.id.scannerContainer, options, ::onScanComplete)
        // The ScanListener registration lets codes from onScanned end the screen too.
        // onDestroyView undoes it.
        scanner = frag as ScanFragment?
        scanner?.addScanListener(this)
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // With a laser barcode gun the flashlight toggle is hidden.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                // Flips the selected state. The torch and the label then follow it.
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected = !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text = getString(
                    if (it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up
                )
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    /**
     * Back closes without notifying the listener and returns true to mark the press handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        // 处理返回按钮的逻辑
        pop()
        return true
    }

    /**
     * Goes through the same path as a camera success, so the first code from either source closes
     * the screen.
     */
    override fun onScanned(scanCode: String) {
        handleScanCode(scanCode)
    }

    /**
     * Only the host activity is checked for StringCallback.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if(activity is StringCallback) {
            listener = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_scan_truck_num, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // There is no button state to set here. The controls are wired before the scanner starts.
        initAction()
        initScanner()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }
}
