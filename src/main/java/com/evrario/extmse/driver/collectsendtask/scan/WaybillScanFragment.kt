/*
 * Shows a camera scanner that checks scanned or typed codes against a list of waybill numbers
 * passed in through the fragment arguments. Codes arrive three ways: the scan callback given to
 * ScanLauncher, the ScanListener onScanned hook, and a manual-input dialog. All three go through
 * findWaybill. A match closes the fragment with pop and then hands the matched number to the
 * onScanSuccess callback. A miss plays an error sound and lets scanning continue.
 */
package com.evrario.extmse.driver.collectsendtask.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlin.math.roundToInt

class WaybillScanFragment : BaseFragment(), ScanFragment.ScanListener {

    private var scanner: ScanFragment? = null
    /**
     * Set only by create, not stored in the arguments Bundle.
     */
    private var onScanSuccess: ((scanNo: String) -> Unit)? = null
    /**
     * Replaced from the arguments in onViewCreated; an empty list means no code can ever match.
     */
    private var waybillNoList: ArrayList<String> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_package_task_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bundle = arguments
        waybillNoList = bundle?.getStringArrayList(ARG_WAYBILL_NO_LIST) ?: arrayListOf()
        initAction()
        setupScanner()
    }

    override fun onDestroyView() {
        // Unregisters the listener added in setupScanner so scans are not delivered to a fragment
        // whose view is gone.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    private fun setupScanner() {
        // Scales 340 by the screen width in dp relative to 375 dp: a 375 dp screen gives 340, and
        // a 414 dp screen gives 414/375*340 = 375.36, rounded to 375.
        val scanMarginVertical = ((px2dpApp(ScreenUtils.getScreenWidth(context).toFloat()) * 1f / 375) * 340)
            .roundToInt()
        val optionBuilder = ScannerOptions.Builder().apply {
            setTipText("")
            setFrameRatio(scanMarginVertical.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }

        // Attaches the scanner fragment into scannerContainer; onScanComplete receives each
        // ScanResultType from it.
        scanner = ScanLauncher.launch(this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            optionBuilder.build(),
            ::onScanComplete
        )
        scanner?.addScanListener(this)
    }

    /**
     * Always returns false whatever the result; preview resumes only through the
     * restartPreviewAfterDelay calls below.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        if (result is ScanResultType.ScanError) {
            context?.apply { playRawAudio(this, R.raw.scan_error) }
            scanner?.restartPreviewAfterDelay(2000)
            ToastFacade.showWarning(getString(R.string.scanning_failed), 2000)
        } else if (result is ScanResultType.ScanSuccess) {
            // The callback runs on both outcomes, so the preview restarts after one second whether
            // or not the code matched.
            findWaybill(result.code) {
                scanner?.restartPreviewAfterDelay(1000)
            }
        }
        return false
    }

    /**
     * Compares without regard to case, so "ab12" matches a listed "AB12". The list's own spelling,
     * not the scanned text, is what reaches onScanSuccess.
     */
    private fun findWaybill(waybillNo: String, callback: ((Boolean) -> Unit)) {
        val waybillFound = waybillNoList.firstOrNull { it.equals(waybillNo, ignoreCase = true) }
        if (waybillFound != null) {
            // The callback runs before pop, letting callers resume the scanner or dismiss a dialog
            // while the fragment is still attached.
            callback.invoke(true)
            pop()
            onScanSuccess?.invoke(waybillFound)
        } else {
            ToastFacade.showSuccess("示例快递运单号不存在", 2000)
            val context = context ?: return
            playRawAudio(context, R.raw.scan_error)
            callback.invoke(false)
        }
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // On devices with a laser bar gun the torch toggle is hidden and never gets a click
        // listener.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener { view: View ->
                view.isSelected = !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(view.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text = if (view.isSelected) {
                    getString(R.string.tap_to_close)
                } else {
                    getString(R.string.tap_to_light_up)
                }
                UatuViewTrackingManager.trackViewOnClick(view)
            }
        }
        requireView().findViewById<TextView>(ViewIds.inputIv).setOnClickListener {
            // Pauses the camera while the input dialog is open; both dialog buttons resume it.
            scanner?.onPause()
            DialogHelper.createDialog(context as FragmentActivity)
                .setMessage(getString(R.string.input_manually))
                .setHint(getString(R.string.input_manually))
                .addButton(
                    ButtonInputWrapper(getString(R.string.cancel), ButtonStatus.Black) { dialog, _ ->
                        scanner?.onResume()
                        dialog.dismissAllowingStateLoss()
                    }
                )
                .addButton(
                    ButtonInputWrapper(getString(R.string.ok), ButtonStatus.Default) { dialog, input ->
                        if (input.isNullOrEmpty()) {
                            ToastFacade.showInfo(getString(R.string.type_can_not_null))
                        } else {
                            // A miss resumes the scanner but keeps the dialog open so the user can
                            // correct the number; only a match dismisses it.
                            findWaybill(input) {
                                scanner?.onResume()
                                if (it) {
                                    dialog.dismissAllowingStateLoss()
                                }
                            }
                        }
                    }
                )
                .build()
                .showDialogSafely()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Codes from the ScanListener hook use NoOpCallback, so unlike onScanComplete they trigger no
     * preview restart.
     */
    override fun onScanned(scanCode: String) {
        findWaybill(scanCode, NoOpCallback)
    }

    /**
     * Stateless callback that ignores the match result.
     */
    private object NoOpCallback : (Boolean) -> Unit {
        override fun invoke(found: Boolean) { }
    }

    companion object FACTORY {
        const val ARG_WAYBILL_NO_LIST = "ARG_WAYBILL_NO_LIST"
        /**
         * The list survives fragment recreation through the arguments Bundle, while onScanSuccess
         * is assigned directly on the new instance.
         */
        fun create(
            waybillNoList : ArrayList<String>,
            onScanSuccess: (scanNo: String) -> Unit
        ): WaybillScanFragment {
            return WaybillScanFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_WAYBILL_NO_LIST, waybillNoList)
                }
                this.onScanSuccess = onScanSuccess
            }
        }
    }
}
