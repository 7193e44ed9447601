/*
 * Collects a list of distinct scanned codes, shows each as a removable row, and gives the list to
 * the host activity when the confirm button is tapped. onViewCreated sets the confirm button
 * state, wires the clicks, then launches a ScanFragment child that reports results through
 * onScanComplete, and registers this fragment as its ScanListener so codes can also arrive through
 * onScanned. Both paths go through addScannedCode, which adds a code to scannedCodes and its row
 * to the results layout together, and the row's delete button removes both. After every add or
 * delete, updateEnsureButtonState switches between the empty tip and the result list.
 */
package com.evrario.extmse.driver.home.truckload.scan

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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

class ScanOrderNumFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Accepted codes in scan order, with no duplicates because addScannedCode checks first. The
     * same list object is handed to onItemsReady.
     */
    private val scannedCodes = arrayListOf<String>()
    /**
     * Set in initScanner from the launch result. It may stay null, so every call on it is
     * null-safe.
     */
    private var scanner : ScanFragment? = null

    /**
     * Set only when the host activity implements StringListCallback. If it is null, confirming
     * just closes the screen and the codes are dropped.
     */
    private var listener: StringListCallback? = null

    companion object {
        fun newInstance(): ScanOrderNumFragment {
            return ScanOrderNumFragment()
        }
    }

    /**
     * 扫描完成
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        // An error plays a sound, shows a toast and resumes the preview after 2 s. A success
        // resumes it after 1 s. Any other result type is ignored, and both branches return false.
        if (result is ScanResultType.ScanError) {
            //播放失败提示音
            context?.let { playRawAudio(it, R.raw.scan_error) }
            //恢复扫码UI
            scanner?.restartPreviewAfterDelay(2000L)
            ToastFacade.showError(getString(R.string.scanning_failed), 2000)
        } else if (result is ScanResultType.ScanSuccess) {
            addScannedCode(result.code)
            //恢复扫码UI
            scanner?.restartPreviewAfterDelay(1000L)
        }
        return false
    }

    /**
     * Linear scan, so each new code costs one pass over the list.
     */
    private fun isAlreadyScanned(code: String): Boolean {
        for (c in scannedCodes) {
            if (code == c) return true
        }
        return false
    }

    /**
     * A duplicate only gets an error toast and sound, and the list and rows stay unchanged.
     */
    private fun addScannedCode(code: String) {
        if (isAlreadyScanned(code)) {
            ToastFacade.showError(getString(R.string.repeat_scanning), 1000)
            context?.let { playRawAudio(it, R.raw.scan_error) }
            return
        }
        // It is inflated with no parent, so the layout params are set by hand on the next line.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_sf_order_num, null)
        itemView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2pxApp(40f)
        )
        itemView.findViewById<TextView>(R.id.itemOrderNumTv).text = code
        // The handler captures this code and row. remove(code) drops the single matching entry,
        // since duplicates are never stored.
        itemView.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
            scannedCodes.remove(code)
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).removeView(itemView)
            updateEnsureButtonState()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The row is added before the code, and the state refresh below then shows the result
        // list. For example, the first code takes the list from 0 to 1 and hides the tip.
        requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).addView(itemView)
        scannedCodes.add(code)
        context?.let { playRawAudio(it, R.raw.beep) }
        ToastFacade.showSuccess(getString(R.string.scanned_successfully), 1000)

        updateEnsureButtonState()
    }

    /**
     * Back discards the collected codes without notifying the listener and returns true to mark
     * the press handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        // 处理返回按钮的逻辑
        scannedCodes.clear()
        pop()
        return true
    }

    /**
     * The frame width is 340 scaled to a 375 dp wide screen. For example, a 414 dp screen gives
     * 414/375·340 = 375.36, which rounds to 375, and the height stays 130.
     */
    private fun initScanner() {
        val densityFullDp = DensityUtils.px2dpApp(ScreenUtils.getScreenWidth(context).toFloat())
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
        // Registering as ScanListener sends codes delivered by onScanned through the same
        // duplicate check. onDestroyView undoes this.
        scanner = frag as ScanFragment?
        scanner?.addScanListener(this)
    }

    /**
     * An empty list gives a disabled button with the disabled background, a visible tip and a
     * hidden list. A non-empty list gives the reverse. It needs the view and context, so it is
     * first called from onViewCreated.
     */
    private fun updateEnsureButtonState() {
        if (scannedCodes.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.ensureTv).background =
                ContextCompat.getDrawable(context!!, R.drawable.bg_blue_disable_btn)
            requireView().findViewById<TextView>(ViewIds.ensureTv).isEnabled = false
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersTip).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.ensureTv).background =
                ContextCompat.getDrawable(context!!, R.drawable.bg_blue_btn)
            requireView().findViewById<TextView>(ViewIds.ensureTv).isEnabled = true
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersTip).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).visibility = View.VISIBLE
        }
    }

    private fun initAction() {
        // Close leaves without delivering codes.
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // With a laser barcode gun the flashlight toggle is hidden and gets no handler.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                // The view flips its own selected state. it is the same view, so the torch and the
                // label follow the new state.
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected = !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text = getString(
                    if (it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up
                )
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
        requireView().findViewById<TextView>(ViewIds.ensureTv)?.setOnClickListener {
            // The list is passed first and the screen closes after.
            listener?.onItemsReady(scannedCodes)
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
    /**
     * Codes from the ScanListener path get the same duplicate check, row and sound as camera
     * results.
     */
    override fun onScanned(scanCode: String) {
        addScannedCode(scanCode)
    }

    /**
     * Only the host activity is checked for the callback interface.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if(activity is StringListCallback) {
            listener = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_scan_sf_order_num, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The button state is set before the scanner starts, so the screen opens in the empty
        // state.
        updateEnsureButtonState()
        initAction()
        initScanner()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, so no further onScanned calls reach this
        // fragment.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }
}
