/*
 * Collects distinct scanned codes, from the embedded camera ScanFragment through onScanComplete or
 * from its onScanned listener call, and shows each as a removable row. Both paths go through
 * addScannedCode, which rejects duplicates, inflates a row, plays a beep and calls
 * updateEnsureButton to match the confirm button and empty-state tip to scannedCodes. Confirming
 * hands the list to the StringListCallback taken from the host activity in onAttach, then pops.
 * Every setup step uses requireView, so it can only run after onCreateView has inflated the
 * layout.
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
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade

class ScanSfOderNumFragment : BaseFragment(), ScanFragment.ScanListener {

    companion object Factory {
        fun create(): ScanSfOderNumFragment {
            return ScanSfOderNumFragment()
        }
    }

    /**
     * Set only when the attaching activity implements StringListCallback and cleared in onDetach,
     * so a confirm while it is null delivers nothing.
     */
    private var callback: StringListCallback? = null
    private var scannerFragment: ScanFragment? = null
    /**
     * Holds each code once, in scan order; the rows, the confirm button state and the delivered
     * result all follow this list.
     */
    private val scannedCodes = ArrayList<String>()

    /**
     * updateEnsureButton runs first so the screen opens in its empty state, with confirm disabled,
     * before any scan arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateEnsureButton()
        initAction()
        initScanFrag()
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            pop()
        }
        // On devices with a laser scanner the flashlight toggle is hidden; otherwise each tap
        // flips its selected state and drives both the torch and the label from it.
        if (isSupportLaserBargun){
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        }else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).let { flashTv ->
                    flashTv.isSelected = !flashTv.isSelected
                    // it is the clicked view, the same TextView as flashTv, so it already reads
                    // the newly flipped selection.
                    scannerFragment?.setTorchEnabled(it.isSelected)
                    flashTv.text =
                        if(it.isSelected) getString(R.string.tap_to_close) else getString(R.string.tap_to_light_up)
                }
            }
        }
        requireView().findViewById<TextView>(ViewIds.ensureTv)?.setOnClickListener {
            // The receiver gets this same ArrayList instance, not a snapshot.
            callback?.onItemsReady(scannedCodes)
            pop()
        }
    }

    private fun initScanFrag() {
        val screenWidth = DensityUtils.getScreenWidth(ContextUtils.getWindowContext(this.context)!!)
        // Scales a 340-wide frame on a 375-wide design to the real screen, e.g. a 1080 px screen
        // gives round(1080 / 375 * 340) = round(979.2) = 979 px.
        val frameWidth = Math.round(screenWidth * 1.0f /375 * 340)
        val options = ScannerOptions.Builder()
            .setTipText("")
            .setFrameRatio(frameWidth.toFloat(), 130f)
            .setScanRectWidth(58f)
            .setLaserThickness(4f)
            .setClearMenuTypes(true)
            .setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            .setFrameColor(resources.getColor(R.color.color_00aeff))
            .setCornerLength(26f)
            .build()

        // The scanner is placed in scannerContainer, and this fragment also registers as its
        // listener, so codes can arrive both as completion results and through onScanned.
        scannerFragment = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            options,
            ::onScanComplete
        ) as ScanFragment?
        scannerFragment?.addScanListener(this)
    }

    /**
     * On error it plays a sound, shows a toast and resumes the preview after 2000 ms; on success
     * it adds the code and resumes after 1000 ms; other result types are ignored. It returns false
     * in every case.
     */
    private fun onScanComplete(scanResult: ScanResultType): Boolean {
        when (scanResult) {
            is ScanResultType.ScanError -> {
                context?.let {
                    playRawAudio(it, R.raw.scan_error)
                }
                scannerFragment?.restartPreviewAfterDelay(2000)
                ToastFacade.showError(getString(R.string.scanning_failed), 2000)
            }
            is ScanResultType.ScanSuccess -> {
                addScannedCode(scanResult.code)
                scannerFragment?.restartPreviewAfterDelay(1000)
            }
            else -> {
            }
        }

        return false
    }

    /**
     * Listener codes take the same duplicate check and row handling as camera results.
     */
    override fun onScanned(scanCode: String) {
        addScannedCode(scanCode)
    }

    private fun addScannedCode(scanCode: String) {
        if(!containsCode(scanCode)){
            // Inflated with no parent, so the layout params are set by hand on the next line.
            val scannedOrderView: View = LayoutInflater.from(this.context).inflate(R.layout.item_sf_order_num, null)
            // Each row is full width and 40 dp high.
            scannedOrderView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(40f))
            scannedOrderView.findViewById<TextView>(R.id.itemOrderNumTv).text = scanCode
            scannedOrderView.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
                // Deleting drops the code from both the list and the rows, then recomputes the
                // button, so removing the last row brings back the empty state.
                scannedCodes.remove(scanCode)
                requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).removeView(scannedOrderView)
                updateEnsureButton()
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).addView(scannedOrderView)
            scannedCodes.add(scanCode)
            context?.let {
                playRawAudio(it, R.raw.beep)
            }
            ToastFacade.showSuccess(getString(R.string.scanned_successfully), 1000)
            updateEnsureButton()
        }else{
            ToastFacade.showError(getString(R.string.repeat_scanning), 1000)
            context?.let {
                playRawAudio(it, R.raw.scan_error)
            }
        }
    }

    /**
     * Compares with string equality in a linear pass, returning on the first match.
     */
    private fun containsCode(scanCode: String): Boolean {
        scannedCodes.forEach {
            if (scanCode == it) {
                return true
            }
        }
        return false
    }

    /**
     * With no codes, confirm is disabled with the disabled background, the tip shows and the
     * result list hides; with any codes, each of these is reversed.
     */
    private fun updateEnsureButton() {
        if (scannedCodes.isEmpty()){
            requireView().findViewById<TextView>(ViewIds.ensureTv).run {
                background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_blue_disable_btn)
                isEnabled = false
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersTip).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).visibility = View.GONE
        }else {
            requireView().findViewById<TextView>(ViewIds.ensureTv).run {
                background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_blue_btn)
                isEnabled = true
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersTip).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.scannedOrdersResultLl).visibility = View.VISIBLE
        }
    }

    /**
     * Back discards all scanned codes without calling the callback, pops, and returns true to mark
     * the press as handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        scannedCodes.clear()
        pop()
        return true
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is StringListCallback) {
            this.callback = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan_sf_order_num, container, false)
    }

    /**
     * The listener is removed before the view is torn down, so the scanner cannot call onScanned
     * afterwards, where requireView would throw.
     */
    override fun onDestroyView() {
        scannerFragment?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

}
