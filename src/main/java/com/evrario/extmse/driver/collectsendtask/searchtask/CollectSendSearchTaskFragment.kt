/*
 * Lets a driver find a collection or delivery task by scanning a waybill code with the camera or a
 * laser scanner, or by typing it in, and then opens that task's detail screen. onViewCreated
 * restores the task type from the arguments before it sets up the title, the buttons and the
 * scanner, because each of those steps branches on that type. Camera results come in through
 * onScanComplete, laser results through onScanned, and typed codes through the input dialog. All
 * three end in onScanSucceeded, which logs, beeps and calls queryTask. queryTask pauses the
 * scanner, runs the search in the background, and then either opens a detail page or shows a
 * warning and resumes scanning.
 */
package com.evrario.extmse.driver.collectsendtask.searchtask

import com.evrario.extmse.driver.util.px2dpApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.CollectSendSearchTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
import com.evrario.extmse.driver.collectsendtask.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendSearchTaskModel
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class CollectSendSearchTaskFragment: BaseFragment(), ScanFragment.ScanListener {
    /**
     * typeCode is stored in the arguments under "SEARCH_TYPE" and is also sent as the type code in
     * the search request.
     */
    enum class SearchTaskType(val typeCode: Int) {
        Collect(1), Send(2)
    }

    companion object {
        /**
         * Puts the type into the arguments so the fragment can recover it when it is recreated.
         */
        fun newInstance(type: SearchTaskType): CollectSendSearchTaskFragment {
            val args = Bundle().apply {
                putInt("SEARCH_TYPE", type.typeCode)
            }

            val frag = CollectSendSearchTaskFragment().apply {
                arguments = args
                // taskType is set on the instance as well as in the arguments; onViewCreated
                // restores the field from the arguments.
                taskType = type
            }
            return frag
        }
    }

    /**
     * Collect is the default, and it also stays in place when the arguments hold no matching code.
     */
    private var taskType: SearchTaskType = SearchTaskType.Collect
    /**
     * Stays null until initScanner launches the scanner, so every earlier ?. call on it does
     * nothing.
     */
    private var scanner: ScanFragment? = null

    /**
     * Used as the completion callback for the collection detail page, where nothing has to happen
     * afterwards.
     */
    private object NoOpAction: (()->Unit) {
        override fun invoke() {

        }
    }

    /**
     * The detail page depends on the task type and, for Collect, on isReturnBackWaybill. A null
     * taskId becomes an empty string. For Send, the callback opens the sign-back page only when
     * needCreateSignTask is true, and that page's callback then opens printing for
     * signBackWaybillID.
     */
    private fun startDetailPage(model: CollectSendSearchTaskModel) {
        val taskId = model.taskId ?: ""
        val detailFragment = when (taskType) {
            SearchTaskType.Collect -> {
                if (model.isReturnBackWaybill) {
                    // When the sign-back flow completes, this opens printing for the same taskId
                    // and logs a stat.
                    DeliverySignBackFragment.newInstance(taskId) {
                        start(PrintOrderFragment.newInstance(taskId))
                        StatLogger.logStat(context!!,"cllctreceiptdetailpg show 签回单收件详情页曝光")
                    }
                } else {
                    CollectionTaskDetailFragment.create(taskId, NoOpAction)
                }
            }
            SearchTaskType.Send -> {
                DeliveryTaskDetailControlFragment.newInstance(taskId) { needCreateSignTask, signBackWaybillID ->
                    if (needCreateSignTask) {
                        start(DeliverySignBackFragment.newInstance(signBackWaybillID) {
                            start(PrintOrderFragment.newInstance(signBackWaybillID))
                        })
                    }
                }
            }
        }
        start(detailFragment)
    }

    /**
     * On an error it plays the error sound, shows a 2000 ms warning and restarts the preview after
     * 2000 ms. On success it hands the code on and asks for a restart after 1000 ms. The lambda
     * returns false for both result types.
     */
    private val onScanComplete = { scanResult: ScanResultType ->
        when (scanResult) {
            is ScanResultType.ScanError -> {
                context?.let { playRawAudio(it, R.raw.scan_error) }
                scanner?.restartPreviewAfterDelay(2000)
                ToastFacade.showWarning(
                    getString(R.string.scanning_failed),
                    2000
                )
            }
            is ScanResultType.ScanSuccess -> {
                onScanSucceeded(scanResult.code)
                scanner?.restartPreviewAfterDelay(1000)
            }
        }

        false
    }

    /**
     * All three input paths arrive here. context!! throws if the fragment is no longer attached
     * when a code arrives.
     */
    private fun onScanSucceeded(scanText: String) {
        when (taskType) {
            SearchTaskType.Collect -> {
                StatLogger.logStat(context!!,"searchcollecttaskpg.suc show 查找收件任务页-扫码成功toast")
            }

            SearchTaskType.Send -> {
                StatLogger.logStat(context!!,"searchdelivertaskpg.suc show 查找派件任务页-扫码成功toast")
            }
        }
        context?.let { playRawAudio(it, R.raw.beep) }
        queryTask(scanText)
    }

    /**
     * The scanner is paused before the request so that no new codes arrive while the search is
     * running.
     */
    private fun queryTask(scanText: String) {
        scanner?.onPause()
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                CollectSendSearchTask.Param(
                    scanText,
                    taskType.typeCode
                ),
                CollectSendSearchTask::class.java
            ) { task ->
                dismissLoadingDialog()
                // After the loading dialog closes, a found task opens its detail page and returns
                // early, which leaves the scanner paused. An empty result or a failure shows a
                // warning and falls through to resume scanning. Any other status returns without
                // resuming.
                val result = task.toExtStatus()
                when (result) {
                    is ApiResult.Success -> {
                        val responseModel =
                            task.response as MotherResultModel<CollectSendSearchTaskModel>?
                        val taskModel = responseModel?.data
                        // isNullOrEmpty is true for a null response, null data or a null or empty
                        // id, so in the else branch taskModel is never null.
                        if (taskModel?.taskId.isNullOrEmpty()) {
                            ToastFacade.showWarning(getString(R.string.task_empty))
                        } else {
                            startDetailPage(taskModel!!)
                            return@execute
                        }
                    }
                    is ApiResult.Failure -> {
                        // The server's errmsg is preferred, and the generic network error text is
                        // shown only when errmsg or the whole response is null.
                        val responseModel =
                            task.response as MotherResultModel<CollectSendSearchTaskModel>?
                        ToastFacade.showWarning(
                            (responseModel?.errmsg
                                ?: getString(R.string.network_error)))
                    }
                    else -> return@execute
                }

                scanner?.onResume()
            }
    }

    private fun initScanner() {
        var scannerWidth: Int
        var scannerHeight: Int
        val screenWidth =
            ScreenUtils.getScreenWidth(context)
        val screenWidthDp = px2dpApp(screenWidth.toFloat())
        // Scales a 340-wide frame from a 375 dp design width to the real screen width in dp. For
        // example, a 412 dp screen gives 412 / 375 × 340 ≈ 373.5, which rounds to 374. The height
        // is always 130.
        scannerWidth = Math.round(1.0f * screenWidthDp / 375 * 340)
        scannerHeight = 130
        val options = ScannerOptions.Builder().apply {
            setTipText("")
            setFrameRatio(
                scannerWidth.toFloat(),
                scannerHeight.toFloat()
            )
            setScanRectWidth(114f)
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
            options,
            onScanComplete
        )

        // Registers this fragment so onScanned receives codes from the laser scanner;
        // onDestroyView removes it again.
        scanner?.addScanListener(this)
    }

    /**
     * Sets the page title and the empty-state tip text for the current task type.
     */
    private fun initTitleAndTip() {
        val tip = when (taskType) {
            SearchTaskType.Collect -> {
                requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.search_collect_task)
                R.string.scan_sf_sheet_code_to_search_collect_task
            }
            SearchTaskType.Send ->{
                requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.search_send_task)
                R.string.scan_sf_sheet_code_to_search_send_task
            }
        }
        requireView().findViewById<TextView>(ViewIds.emptyTipTv).text = getString(tip)
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {v ->
            pop()
            UatuViewTrackingManager.trackViewOnClick(v)
        }

        // Devices with a laser scanner hide the torch toggle. On other devices each tap flips
        // isSelected first and then sets the torch and the label from that new state.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).apply {
                visibility = View.VISIBLE
                setOnClickListener {v ->
                    isSelected = !isSelected
                    scanner?.setTorchEnabled(v.isSelected)
                    text = getString(if (v.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            }
        }

        // Manual entry pauses the scanner while the dialog is open. Cancel resumes it. Confirm
        // with empty text shows a toast and keeps the dialog open; otherwise it resumes the
        // scanner and sends the text down the same path as a scan.
        requireView().findViewById<TextView>(ViewIds.inputIv).apply {
            setOnClickListener { v ->
                when (taskType) {
                    SearchTaskType.Collect -> {
                        StatLogger.logStat(this@CollectSendSearchTaskFragment.context!!,"searchcollecttaskpg.input click 查找收件任务页-输入按钮点击")
                    }

                    SearchTaskType.Send -> {
                        StatLogger.logStat(this@CollectSendSearchTaskFragment.context!!,"searchdelivertaskpg.input click 查找派件任务页-输入按钮点击")
                    }
                }
                scanner?.onPause()

                DialogHelper.createDialog(this@CollectSendSearchTaskFragment.context as FragmentActivity)
                    .setMessage(getString(R.string.input_manually))
                    .setHint(getString(R.string.input_manually))
                    .addButton(ButtonInputWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) { dialog, _ ->
                        scanner?.onResume()
                        dialog.dismissAllowingStateLoss()
                    })
                    .addButton(ButtonInputWrapper(getString(R.string.confirm_sure), ButtonStatus.Default) { dialog, input ->
                        if (input.isNullOrEmpty()) {
                            ToastFacade.showInfo(getString(R.string.input_cannot_be_empty))
                        } else {
                            scanner?.onResume()
                            onScanSucceeded(input)
                            dialog.dismissAllowingStateLoss()
                        }
                    })
                    .build()
                    .showDialogSafely()

                UatuViewTrackingManager.trackViewOnClick(v)
            }
        }


    }

    /**
     * Pops this page and returns true so the back press counts as handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_collect_send_search_task, container, false)
    }

    override fun onDestroyView() {
        // The listener is removed before super so that laser codes stop reaching this fragment
        // once its view is gone.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Each time the page becomes visible again, for example on return from a detail page that
        // queryTask left paused, the camera preview resumes here, but only on devices without a
        // laser scanner.
        if (!isSupportLaserBargun) {
            scanner?.onResume()
        }

        when (taskType) {
            SearchTaskType.Collect -> {
                StatLogger.logStat(context!!,"searchcollectingtaskpg show 扫码查找收件任务页面曝光")
            }

            SearchTaskType.Send -> {
                StatLogger.logStat(context!!,"searchdeliveringtaskpg show 扫码查找派件任务页面曝光")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the current taskType as the default when the key is missing. A code that matches no
        // enum value leaves taskType unchanged. This step must run before the init calls below,
        // since they read taskType.
        arguments?.getInt("SEARCH_TYPE", taskType.typeCode)?.let { code ->
            SearchTaskType.values().firstOrNull { it.typeCode == code }
        }?.let { taskType = it }
        initTitleAndTip()
        initAction()
        initScanner()
    }

    /**
     * Laser scanner codes take the same path as camera scans; unlike onScanComplete, no preview
     * restart is requested here.
     */
    override fun onScanned(scanCode: String) {
        onScanSucceeded(scanCode)
    }
}
