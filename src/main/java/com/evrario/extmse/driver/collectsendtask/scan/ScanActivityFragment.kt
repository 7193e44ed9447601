/*
 * Hosts a barcode scanner page that returns an accepted code to the caller and closes itself.
 * Setup launches a ScanFragment into the scanner container with a frame sized from the screen
 * width and registers this page as its scan listener. Codes from the result callback and from the
 * listener both go through notifyScanSuccess, which invokes the caller's callback, beeps and pops
 * the page. A torch toggle is offered only where isSupportLaserBargun is false.
 */
package com.evrario.extmse.driver.collectsendtask.scan

import com.evrario.extmse.driver.util.px2dpApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class ScanActivityFragment : BaseFragment(),
    ScanFragment.ScanListener {

    /**
     * Set only by newInstance and held on the instance rather than in the arguments bundle.
     */
    private var onScanResult: ((String) -> Unit)? = null
    private var scanner: ScanFragment? = null


    /**
     * A success delivers the code and then schedules a preview restart after one second. An error
     * plays the error sound, restarts after two seconds and shows a two-second toast. Other result
     * types are ignored, and false is returned in every case.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanSuccess -> {
                notifyScanSuccess(result.code)
                scanner?.restartPreviewAfterDelay(1000L)
            }
            is ScanResultType.ScanError -> {
                context?.let { playRawAudio(it, R.raw.scan_error) }
                scanner?.restartPreviewAfterDelay(2000L)
                ToastFacade.showWarning(getString(R.string.scanning_failed), 2000)
            }
            else -> Unit
        }
        return false
    }

    override fun onScanned(scanCode: String) {
        notifyScanSuccess(scanCode)
    }

    /**
     * The callback runs first, then the beep, then the page pops.
     */
    private fun notifyScanSuccess(scanCode: String) {
        onScanResult?.invoke(scanCode)
        context?.let { playRawAudio(it, R.raw.beep) }
        pop()
    }


    /**
     * 设置扫码
     */
    private fun setupScanner() {
        requireView().findViewById<TextView>(ViewIds.titleTv).text = arguments?.getString(TITLE) ?: ""
        requireView().findViewById<TextView>(ViewIds.emptyTipTv).text = arguments?.getString(EMPTY_TIP) ?: ""
        val itemWidth = ScreenUtils.getScreenWidth(context)
        // Screen width in pixels is turned into dp, scaled by 340/375 and rounded: a 360 dp screen
        // gives 360 / 375 × 340 = 326.4, so 326, and a 375 dp screen gives 340.
        val scanContainerRatio = Math.round(px2dpApp(itemWidth.toFloat()) * 1f / 375 * 340)
        val builder = ScannerOptions.Builder().apply {
            setTipText("")
            setFrameRatio(scanContainerRatio.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }
        // onScanComplete receives the scan results, and the listener registration below feeds
        // onScanned as well.
        scanner = ScanLauncher.launch(this, ScanFragment::class.java, R.id.scannerContainer, builder.build(), ::onScanComplete)
        scanner?.addScanListener(this)
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        val flashHintSwitchTextView = requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv)
        // On laser scanner devices the torch switch is hidden and gets no click handler.
        if(isSupportLaserBargun) {
            flashHintSwitchTextView.isVisible = false
        } else {
            flashHintSwitchTextView.isVisible = true
            flashHintSwitchTextView.setOnClickListener {
                // Selection state doubles as the torch state: it is flipped first, then passed to
                // the scanner and used to pick the hint text.
                flashHintSwitchTextView.isSelected = !flashHintSwitchTextView.isSelected
                scanner?.setTorchEnabled(it.isSelected)
                val hintTextId = if(it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up
                flashHintSwitchTextView.text = getString(hintTextId)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_truck_num, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initAction runs first; its torch handler reads scanner only on click, after setupScanner
        // has assigned it.
        initAction()
        setupScanner()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        DeviceHelper.setTranslucentStatus(requireActivity())
    }


    override fun onDestroyView() {
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun getOnBackPressSupport(): Boolean {
        // Back press closes the page and returns true to mark it handled.
        pop()
        return true
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val EMPTY_TIP = "EMPTY_TIP"

        fun newInstance(
            title: String,
            emptyTip: String,
            onScanSuccess: (String) -> Unit,
        ): ScanActivityFragment {
            return ScanActivityFragment().apply {
                arguments = Bundle().apply {
                    putString(TITLE, title)
                    putString(EMPTY_TIP, emptyTip)
                }
                onScanResult = onScanSuccess
            }
        }
    }
}
