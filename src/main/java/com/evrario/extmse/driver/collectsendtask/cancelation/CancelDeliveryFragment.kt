/*
 * Lets a driver cancel a delivery by scanning a waybill barcode or typing its number, then
 * checking it on a background task and opening the matching delivery preview. Typed numbers from
 * the confirm button and codes from the embedded scan fragment, whether through its completion
 * callback or through the ScanListener hook, all go to onScanCode, which beeps and starts the
 * check. While a check runs the scanner is paused. It is resumed after an empty task id or a
 * failed call, and otherwise when this page becomes visible again in onSupportVisible.
 * onViewCreated wires the views before it launches the scan fragment.
 */
package com.evrario.extmse.driver.collectsendtask.cancelation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.CancelDeliveryWaybillCheckTask
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewInfoFragment
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.fragment_scan_cancel_delivery.*

class CancelDeliveryFragment : BaseFragment(), ScanFragment.ScanListener {
    companion object {
        fun newInstance(): CancelDeliveryFragment {
            return CancelDeliveryFragment()
        }
    }

    // Created in initScanFragment and null before that, hence the safe calls everywhere; the
    // flashlight toggle, the scan callbacks and the lifecycle hooks all share it.
    private var scanFragment: ScanFragment? = null

    private fun initAction() {
        closeIv?.setOnClickListener {
            pop()
        }
        // Devices with a laser barcode gun hide the flashlight toggle. Otherwise each tap flips
        // isSelected, sets the torch to match, and labels the button with the opposite action, so
        // a selected button shows tap_to_close.
        if (isSupportLaserBargun) {
            flashlightSwitchTv.visibility = View.GONE
        } else {
            flashlightSwitchTv.visibility = View.VISIBLE
            flashlightSwitchTv.setOnClickListener {
                flashlightSwitchTv.isSelected = !flashlightSwitchTv.isSelected
                scanFragment?.setTorchEnabled(flashlightSwitchTv.isSelected)
                flashlightSwitchTv.text =
                        getString(if (flashlightSwitchTv.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
            }
        }
        cancelLogTv.setOnClickListener {
            StatLogger.logStat(
                context!!,
                "canceldetailpg.recordbt click 取消寄件页-取消记录按钮点击"
            )
            start(CancelDeliveryLogFragment.newInstance())
        }
        willCancelEnsureTv.setOnClickListener {
            // Blank or whitespace-only input is rejected with a warning; non-blank text is passed
            // on as typed, without trimming, so surrounding spaces reach the check.
            if (willCancelWaybillEt.text.isNullOrBlank()) {
                ToastFacade.showWarning(getString(R.string.input_cannot_be_empty))
            } else {
                onScanCode(willCancelWaybillEt.text.toString())
            }
        }
        // While the field has focus, the input row and confirm text take the accent colour; losing
        // focus restores the white background and dark text.
        willCancelWaybillEt.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                inputLl.background = ContextCompat.getDrawable(context!!, R.drawable.bg_1f80e7_round_1)
                willCancelEnsureTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_1f80e7))
            } else {
                inputLl.background = ContextCompat.getDrawable(context!!, R.drawable.bg_white_round_1)
                willCancelEnsureTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_333333))
            }
        }
    }

    private fun initScanFragment() {
        titleTv.text = getString(R.string.cancel_sned_cases)
        emptyTipTv.text = getString(R.string.scan_waybill_no_to_cancel_delivery)
        // 扫描框宽度按屏幕宽度的 340/375 计算
        val frameWidth = Math.round(DensityUtils.px2dpApp(ContextUtils.getScreenWidth(context).toFloat()) * 1.0f / 375 * 340)
        // The frame is frameWidth by 130. A width of 360 gives 360 / 375 * 340 = 326.4, rounded to
        // 326, while a 375-wide screen gets exactly 340.
        val builder = ScannerOptions.Builder()
        builder.setTipText("")
        builder.setFrameRatio(frameWidth.toFloat(), 130f)
        builder.setScanRectWidth(58f)
        builder.setLaserThickness(4f)
        builder.setClearMenuTypes(true)
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        builder.setFrameColor(resources.getColor(R.color.color_00aeff))
        builder.setCornerLength(26f)
        // The launched scan fragment reports results to onScanComplete and, once added as a
        // listener below, to onScanned, so codes can arrive by either route.
        scanFragment =
                ScanLauncher.launch(
                    this,
                    ScanFragment::class.java, R.id.scannerContainer,
                    builder.build(),
                    ::onScanComplete)
        scanFragment?.addScanListener(this)
    }

    // A failed read plays the error sound and waits 2000 ms before previewing again, matching the
    // 2000 ms toast. A good read is checked and the preview restarts after 1000 ms. Always returns
    // false.
    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanError -> {
                context?.let { playRawAudio(it, R.raw.scan_error) }
                scanFragment?.restartPreviewAfterDelay(2000)
                ToastFacade.showInfo(getString(R.string.scanning_failed), 2000)
            }
            is ScanResultType.ScanSuccess -> {
                onScanCode(result.code)
                scanFragment?.restartPreviewAfterDelay(1000)
            }
        }
        return false
    }

    private fun onScanCode(scanCode: String) {
        context?.let { playRawAudio(it, R.raw.beep) }
        requestCheckWaybillNo(scanCode)
    }

    private fun requestCheckWaybillNo(waybillNo: String) {
        // The camera is paused and a loading dialog shown so no further code is taken while the
        // check runs; the callback dismisses the dialog first in every branch.
        scanFragment?.onPause()
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            CancelDeliveryWaybillCheckTask.Param(waybillNo),
            CancelDeliveryWaybillCheckTask::class.java
        ) { task ->
            dismissLoadingDialog()
            val result = task.extStatus()
            when (result) {
                is ApiResult.Success -> {
                    val touchCheckResult = task.response?.data
                    // A null response, null data, or a null or empty taskId all land here: the
                    // error toast is shown and scanning resumes, since no preview can be opened.
                    if (touchCheckResult?.taskId.isNullOrEmpty()) {
                        ToastFacade.showError(getString(R.string.task_id_empty))
                        scanFragment?.onResume()
                        return@execute
                    }
                    // On success the scanner stays paused; onSupportVisible resumes it when the
                    // preview is left and this page shows again.
                    touchCheckResult?.taskId?.let {
                        showDeliveryPreview(it)
                    }
                }
                is ApiResult.Failure -> {
                    // Shows the server errmsg when present, else the generic network error, then
                    // resumes scanning so another waybill can be tried.
                    ToastFacade.showError(task.response?.errmsg ?: getString(R.string.network_error))
                    scanFragment?.onResume()
                }
            }

        }
    }

    // Logs the detail page exposure, then opens the preview for the task id with the flags true
    // and false.
    private fun showDeliveryPreview(cancelTaskId: String) {
        StatLogger.logStat(
            context!!,
            "canceldetailpg show 取消寄件详情页面曝光"
        )
        start(
            DeliveryPreviewInfoFragment.newInstance(
                cancelTaskId,
                true, false
            )
        )
    }


    override fun onScanned(scanCode: String) {
        onScanCode(scanCode)
    }

    // Handles back by popping this fragment and reporting true.
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan_cancel_delivery, container, false)
    }

    override fun onDestroyView() {
        // Unregisters before the views are destroyed, undoing the addScanListener call made in
        // initScanFragment.
        scanFragment?.removeScanListener(this)
        super.onDestroyView()
    }

    // Runs on first show and on return from the log or preview pages. Each time it logs a page
    // exposure and resumes the camera if a check paused it.
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(
            context!!,
            "cancel.scanpg show 取消寄件扫码页面曝光"
        )
        scanFragment?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
        // The waybill input is set up in initAction (its focus look and its confirm button), as in
        // the kept twin cancelrecord/CancelDeliveryScanFragment; no other set-up exists for it.
        initScanFragment()
    }
}
