/*
 * Lets the user enter a waybill number, either by camera scan or by typing it, and checks in a
 * background task whether that delivery can be cancelled. setupScanner creates the embedded
 * ScanFragment, and scan results reach this class through both the onScanComplete callback and the
 * ScanListener onScanned. Both paths, and the typed-input button, lead to onScanSuccess, which
 * plays a beep and calls checkCancelWaybill. That check pauses the scanner and shows a loading
 * dialog, then either opens the preview page or shows a warning and resumes scanning. The nullable
 * scanner field is shared by all of these, and the listener is removed in onDestroyView.
 */
package com.evrario.extmse.driver.collectsendtask.cancelrecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.CancelDeliveryWaybillCheckTask
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class CancelDeliveryScanFragment : BaseFragment(), ScanFragment.ScanListener {

    companion object {
        fun create() = CancelDeliveryScanFragment()
    }

    /**
     * Stays null until setupScanner runs; every use goes through ?., so a torch tap or resume
     * before then does nothing.
     */
    private var scanner: ScanFragment? = null

    /**
     * Pops this fragment and returns true for every back press.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_scan_cancel_delivery, container, false)

    /**
     * Unregisters before the view is torn down, so the scanner keeps no listener pointing back at
     * this fragment.
     */
    override fun onDestroyView() {
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    /**
     * Resumes scanning each time the page becomes visible, for example after returning from the
     * preview page; checkCancelWaybill paused it and resumes it itself only when it does not
     * navigate.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "cancel.scanpg show 取消寄件扫码页面曝光")
        scanner?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
        setupScanner()
    }

    /**
     * Result callback given to ScanLauncher. On an error it plays the error sound, shows a warning
     * and restarts the preview after 2000 ms. On success it checks the code and restarts after
     * 1000 ms. Other result types are ignored, and the method always returns false.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanError -> {
                context?.let {
                    playRawAudio(it, R.raw.scan_error)
                }
                scanner?.restartPreviewAfterDelay(2000L)
                ToastFacade.showWarning(getString(R.string.scanning_failed), 2000)
            }
            is ScanResultType.ScanSuccess -> {
                onScanSuccess(result.code)
                scanner?.restartPreviewAfterDelay(1000L)
            }
            else -> {
            }
        }
        return false
    }

    /**
     * ScanListener path: handled like a camera success but without restarting the preview.
     */
    override fun onScanned(scanCode: String) {
        onScanSuccess(scanCode)
    }

    private fun openPreviewPage(waybillNumber: String) {
        StatLogger.logStat(context!!, "canceldetailpg show 取消寄件详情页面曝光")
        start(DeliveryPreviewFragment.newInstance(waybillNumber, true, false))
    }

    /**
     * Shared entry for camera scans and the typed number. The beep plays only when a context is
     * attached, but the check runs either way.
     */
    private fun onScanSuccess(code: String) {
        context?.let {
            playRawAudio(it, R.raw.beep)
        }
        checkCancelWaybill(code)
    }
    /**
     * 取消寄件校验
     */
    private fun checkCancelWaybill(code: String) {
        // Pausing stops further scans from arriving while the check runs; each branch below that
        // does not navigate resumes it.
        scanner?.onPause()
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(CancelDeliveryWaybillCheckTask.Param(code), CancelDeliveryWaybillCheckTask::class.java) { task ->

                dismissLoadingDialog()

                // The task is mapped to an ApiResult; only the Success and Failure branches act.
                when (task.toExtStatus()) {

                    is ApiResult.Success -> {

                        // The preview page is opened with this taskId from the response, not with
                        // the scanned code.
                        val taskId = task.response?.data?.taskId

                        // Null and "" both count as missing, so the user is warned and scanning
                        // resumes instead of navigating.
                        if (taskId.isNullOrEmpty()) {

                            ToastFacade
                                .showWarning(getString(R.string.task_id_empty))

                            scanner?.onResume()
                            return@execute
                        }

                        openPreviewPage(taskId)
                    }

                    is ApiResult.Failure -> {

                        // Shows the server's errmsg when present, otherwise the generic network
                        // error text.
                        ToastFacade
                            .showWarning(task.response?.errmsg ?: getString(R.string.network_error))

                        scanner?.onResume()
                    }
                }
            }
    }

    private fun setupScanner() {
        requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.cancel_sned_cases)
        requireView().findViewById<TextView>(ViewIds.emptyTipTv).text = getString(R.string.scan_waybill_no_to_cancel_delivery)
        // Scales a frame 340 wide on a 375-wide design to the screen. For example, 360 dp gives
        // round(360 / 375 * 340) = round(326.4) = 326.
        val scanRectWidthInDp = px2dpApp(ScreenUtils.getScreenWidth(context).toFloat())
        val realWidth = Math.round(scanRectWidthInDp * 1.0f / 375 * 340)
        val builder = ScannerOptions.Builder()
        builder.setTipText("")
        // Frame is given as that width against a fixed height of 130.
        builder.setFrameRatio(realWidth.toFloat(), 130f)
        builder.setScanRectWidth(58f)
        builder.setLaserThickness(4f)
        builder.setClearMenuTypes(true)
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        builder.setFrameColor(resources.getColor(R.color.color_00aeff))
        builder.setCornerLength(26f)
        // Places the scanner in scannerContainer with onScanComplete as its callback;
        // addScanListener then also routes onScanned here.
        scanner =
            ScanLauncher.launch(
                this,
                ScanFragment::class.java,
                R.id.scannerContainer,
                builder.build(),
                ::onScanComplete
            )
        scanner?.addScanListener(this)
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener { view ->
            pop()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        // 激光电筒处理
        if (isSupportLaserBargun) {
            // Devices with laser barcode support hide the torch toggle; all others show it and
            // wire up its click handler.
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            // Flips the view's selected flag, then uses that flag for both the torch state and the
            // label, so selected means the torch is on.
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener { view ->
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected = !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(view.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text = if (view.isSelected) getString(R.string.tap_to_close) else getString(R.string.tap_to_light_up)
                UatuViewTrackingManager.trackViewOnClick(view)
            }
        }

        requireView().findViewById<TextView>(ViewIds.cancelLogTv).setOnClickListener { view ->
            StatLogger.logStat(context!!, "canceldetailpg.recordbt click 取消寄件页-取消记录按钮点击")

            start(
                CancelRecordFragment.newInstance()
            )
            UatuViewTrackingManager.trackViewOnClick(view)
        }

        // Empty input shows an info toast. Otherwise the typed text goes down the same path as a
        // scan; whitespace-only text is not empty and is sent as is.
        requireView().findViewById<TextView>(ViewIds.willCancelEnsureTv).setOnClickListener { view ->
            if (requireView().findViewById<EditText>(ViewIds.willCancelWaybillEt).text.isNullOrEmpty()) {
                ToastFacade.showInfo(getString(R.string.input_cannot_be_empty))
            } else {
                onScanSuccess(requireView().findViewById<EditText>(ViewIds.willCancelWaybillEt).text.toString())
            }
            UatuViewTrackingManager.trackViewOnClick(view)
        }

        // Focus switches the input frame and confirm button between the blue highlight and the
        // white frame with dark text.
        requireView().findViewById<EditText>(ViewIds.willCancelWaybillEt)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    requireView().findViewById<LinearLayout>(ViewIds.inputLl).background = ContextCompat.getDrawable(context!!, R.drawable.bg_1f80e7_round_1)
                    requireView().findViewById<TextView>(ViewIds.willCancelEnsureTv).setTextColor(ContextCompat.getColor(context!!, R.color.color_1f80e7))
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.inputLl)
                        .background = ContextCompat.getDrawable(context!!, R.drawable.bg_white_round_1)
                    requireView().findViewById<TextView>(ViewIds.willCancelEnsureTv).setTextColor(ContextCompat.getColor(context!!, R.color.color_333333))
                }
            }
    }
}
