/*
 * Lets a driver collect waybill codes by camera scan, laser scan or typed input, then claims
 * collect or delivery tasks for them in one submission. Every code goes through handleScanCode,
 * then the GainTaskCheck request, then the GetTaskIdTask request; the id that comes back is put at
 * the front of scannedCodes. The confirm button sends the whole list in a GainTaskTask request,
 * and any codes the server rejects are recorded in failedCodes. The recycler delegate reads both
 * collections directly, so refreshList must run after every change to them. The task type comes
 * from the arguments written by newInstance.
 */
package com.evrario.extmse.driver.collectsendtask.gaintask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.GainTaskCheck
import com.evrario.extmse.driver.collectsendtask.GainTaskTask
import com.evrario.extmse.driver.collectsendtask.GetTaskIdTask
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

/**
 * 扫描运单获取揽件/派件任务的页面
 */
class CollectDeliveryGainTaskFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * value is the numeric type sent in GainTaskCheck.Param and GainTaskTask.Param. The enum is
     * stored in the arguments Bundle as a Serializable, which every Kotlin enum is.
     */
    enum class TaskType(val value: Int) {
        COLLECT(1),
        DELIVERY(2)
    }

    /**
     * Stays null until initScanner runs, so every use goes through a safe call.
     */
    private var scanner: ScanFragment? = null
    /**
     * Holds the ids returned by GetTaskIdTask, and the recycler index maps straight to this list.
     * fetchTaskId inserts at index 0 and skips ids already present, so entries stay unique.
     */
    private val scannedCodes = arrayListOf<String>() // 扫码结果有序，最新在前
    /**
     * Only keys mapped to true are ever stored, and a missing key means the code did not fail.
     * submitGainTasks rebuilds this map after a partly failed submission; removeCode and clearAll
     * prune it.
     */
    private val failedCodes = mutableMapOf<String, Boolean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gain_task_scan, container, false)
    }

    /**
     * The listener is detached first, so a late scan cannot reach handleScanCode and refreshList,
     * whose requireView would throw once the view is gone.
     */
    override fun onDestroyView() {
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    /**
     * Logs a page-exposure event with a label that matches the current task type.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        when(getTaskType()){
            TaskType.COLLECT -> {
                StatLogger.logStat(
                    context!!,
                    "getcllcttaskpg show 获取收件任务页面曝光"
                )
            }
            TaskType.DELIVERY -> {
                StatLogger.logStat(
                    context!!,
                    "getdlvtaskpg show 获取派件任务页面曝光"
                )
            }
        }
    }

    /**
     * initAction binds the texts, the listeners and the recycler delegate, and initScanner starts
     * the camera. refreshList then shows the empty-state tip, because the list starts empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
        initScanner()
        refreshList()
    }

    /**
     * Sets the title and empty-state texts for the task type and wires the close, flashlight,
     * confirm and manual-input buttons. It also installs the recycler delegate that renders
     * scannedCodes.
     */
    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            handleBackPress()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        when (getTaskType()) {
            TaskType.COLLECT -> {
                requireView().findViewById<TextView>(ViewIds.emptyTipTv).text = getString(R.string.gain_task_scan_remind_collect)
                requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.gain_task_scan_title_collect)
            }
            TaskType.DELIVERY -> {
                requireView().findViewById<TextView>(ViewIds.emptyTipTv).text = getString(R.string.gain_task_scan_remind_delivery)
                requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.gain_task_scan_title_delivery)
            }
        }

        // Devices with a laser barcode gun get no flashlight control. On other devices the
        // button's selected state drives the camera torch.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                // The selected state is flipped first, so the reads of it.isSelected below see the
                // new state. Going from off to on makes isSelected true, enables the torch and
                // shows the tap_to_close text.
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected = !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text = if (it.isSelected) {
                    getString(R.string.tap_to_close)
                } else {
                    getString(R.string.tap_to_light_up)
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        // refreshList enables this button only while the list has codes, and submitGainTasks also
        // returns early when the list is empty.
        requireView().findViewById<TextView>(ViewIds.ensureTv).setOnClickListener {
            when (getTaskType()) {
                TaskType.COLLECT -> {
                    StatLogger.logStat(
                        context!!,
                        "getcllcttaskpg.confirmbt click 获取收件任务页面-确认按钮点击"
                    )
                }
                TaskType.DELIVERY -> {
                    StatLogger.logStat(
                        context!!,
                        "getdlvtaskpg.confirmbt click 获取派件任务页面-确认按钮点击"
                    )
                }
            }
            submitGainTasks()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(ViewIds.inputIv).setOnClickListener {
            when (getTaskType()) {
                TaskType.COLLECT -> {
                    StatLogger.logStat(
                        context!!,
                        "getcllcttaskpg.inputbt click 获取收件任务页面-手动输入按钮点击"
                    )
                }
                TaskType.DELIVERY -> {
                    StatLogger.logStat(
                        context!!,
                        "getdlvtaskpg.inputbt click 获取派件任务页面-手动输入按钮点击"
                    )
                }
            }
            showInputDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Pull-to-refresh is turned off because the list is only kept in memory and has no remote
        // source to reload.
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).canRefresh = false

        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).setDelegate(object : RecyclerItemSource<GainTaskWaybillView> {

            // Reads the live list size, so the count is only correct after refreshList has called
            // notifyDataSetChanged.
            override fun itemCount(): Int = scannedCodes.size

            override fun itemClicked(index: Int) {
                super.itemClicked(index)
                confirmDelete(scannedCodes[index])
            }

            override fun itemView(index: Int, parent: ViewGroup): GainTaskWaybillView {
                val itemView = GainTaskWaybillView(context = parent.context)
                itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return itemView
            }

            override fun update(itemView: GainTaskWaybillView, index: Int) {
                val code = scannedCodes[index]
                // A code with no entry in failedCodes is drawn as a normal, non-failed item.
                val isFailed: Boolean = failedCodes.getOrElse(code) { false }
                itemView.updateWaybillId(isFailed, code)
            }
        })
    }

    /**
     * A null or empty code does nothing. A code flagged as failed is removed at once, and any
     * other code is removed only after the user confirms in a dialog.
     */
    private fun confirmDelete(code: String?) {
        if (code.isNullOrEmpty()) {
            return
        }
        if (failedCodes.getOrElse(code) { false }) {
            removeCode(code)
        } else {
            val builder = DialogHelper.createBuilder(mActivity!!)
            builder.setMessage(getString(R.string.confirm_deletion))
            builder.enableCenterContent()
            builder.addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                it.dismissAllowingStateLoss()
            })
            builder.addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                removeCode(code)
            })
            builder
                .build()
                .showDialog()
        }
    }

    /**
     * First server step for a scanned code; the loading dialog is dismissed before the result is
     * handled. A success with data true goes on to fetchTaskId, which shows its own loading
     * dialog. A success with false or null data silently resumes the scanner, and a failure shows
     * the server's errmsg or a network-error toast.
     */
    private fun checkTaskBeforeAdd(code: String) {
        showLoadingDialog()
        MultiThreadManager
            .with(this)
            .execute(GainTaskCheck.Param(getTaskType().value, code), GainTaskCheck::class.java) { task ->
                dismissLoadingDialog()
                task.toExtStatus().also {
                    when (it) {
                        is ApiResult.Success -> {
                            // The comparison with true makes a null payload count as not allowed.
                            if (task.response?.data == true) {
                                fetchTaskId(code)
                            } else {
                                resumeScanner()
                                refreshList()
                            }
                        }
                        is ApiResult.Failure -> {
                            resumeScanner()
                            ToastFacade.showWarning(task.response?.errmsg ?: getString(R.string.network_link_error))
                        }
                    }
                }
            }
    }

    /**
     * Turns the checked code into the id stored in the list. An empty or null id plays the error
     * sound and is not added. A new id beeps and goes to index 0, and an id already in the list
     * beeps but is not added again. Every success branch resumes the scanner and refreshes the
     * list.
     */
    private fun fetchTaskId(code: String) {
        showLoadingDialog()
        MultiThreadManager
            .with(this@CollectDeliveryGainTaskFragment)
            .execute(GetTaskIdTask.Param(code), GetTaskIdTask::class.java) { task ->
                dismissLoadingDialog()
                task.toExtStatus().also {
                    when (it) {
                        is ApiResult.Success -> {
                            val taskId = task.response?.data
                            when {
                                taskId.isNullOrEmpty() -> {
                                    context?.run {
                                        playRawAudio(this, R.raw.scan_error)
                                    }
                                    ToastFacade.showWarning(getString(R.string.scanning_failed), 2000)
                                }
                                !isScanned(taskId) -> {
                                    playBeep()
                                    scannedCodes.add(0, taskId)
                                }
                                else -> {
                                    playBeep()
                                }
                            }
                            resumeScanner()
                            refreshList()
                        }
                        is ApiResult.Failure -> {
                            resumeScanner()
                            ToastFacade.showWarning(task.response?.errmsg ?:  getString(R.string.network_link_error))
                        }
                    }
                }
            }
    }

    private fun isScanned(code: String): Boolean {
        return scannedCodes.contains(code)
    }

    /**
     * Falls back to COLLECT when there are no arguments or the stored value is not a TaskType.
     */
    private fun getTaskType(): TaskType =
        (arguments?.getSerializable(ARG_TASK_TYPE) as? TaskType) ?: TaskType.COLLECT

    /**
     * Scans arrive through this listener and also through the onScanComplete callback; both paths
     * share handleScanCode.
     */
    override fun onScanned(scanCode: String) {
        handleScanCode(scanCode)
    }

    /**
     * A code already in the list plays the error sound, shows the repeat_scanning toast and
     * resumes scanning without any server call. Any other code starts the server check.
     */
    private fun handleScanCode(scanCode: String) {
        if (isScanned(scanCode)) {
            ToastFacade.showSuccess(getString(R.string.repeat_scanning), 1000)
            context?.run {
                playRawAudio(this, R.raw.scan_error)
            }
            resumeScanner()
        } else {
            checkTaskBeforeAdd(scanCode)
        }
    }

    /**
     * Restarts the camera preview after 1000 ms so the next code can be read. With a laser gun no
     * camera preview is restarted.
     */
    private fun resumeScanner() {
        if (!isSupportLaserBargun) {
            scanner?.restartPreviewAfterDelay(1000)
        }
    }

    /**
     * Always consumes the back press and leaves the choice of leaving the page to handleBackPress.
     */
    override fun getOnBackPressSupport(): Boolean {
        handleBackPress()
        return true
    }

    /**
     * With an empty list the page closes at once. Otherwise the user must confirm, because leaving
     * drops the collected codes without submitting them.
     */
    private fun handleBackPress() {
        if (scannedCodes.isEmpty()) {
            pop()
        } else {
            showBackConfirm()
        }
    }

    private fun initScanner() {
        val width = px2dpApp(ScreenUtils.getScreenWidth(context).toFloat())
        // Scales a 340-unit frame from a 375-unit-wide design to the real screen width in dp. For
        // example, a 360 dp screen gives 360 / 375 * 340 = 326.4, which rounds to 326, while the
        // height stays fixed at 130.
        val scanAreaWidth = Math.round(1f * width / 375 * 340)

        val options = ScannerOptions.Builder().also {
            it.setTipText("")
            it.setFrameRatio(scanAreaWidth.toFloat(), 130f)
            it.setScanRectWidth(58f)
            it.setLaserThickness(4f)
            it.setClearMenuTypes(true)
            it.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            it.setFrameColor(resources.getColor(R.color.color_00aeff))
            it.setCornerLength(26f)
        }.build()

        // Puts ScanFragment into scannerContainer with onScanComplete as its result callback, and
        // the listener is added on the next line.
        scanner = ScanLauncher.launch(this, ScanFragment::class.java, R.id.scannerContainer, options, ::onScanComplete)

        scanner?.addScanListener(this)
    }

    private fun showBackConfirm() {
        val builder = DialogHelper.createBuilder(mActivity!!)
        builder.setMessage(getString(R.string.gain_task_back_confirm))
        builder.enableCenterContent()
        builder.addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
            it.dismissAllowingStateLoss()
        })
        builder.addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
            it.dismissAllowingStateLoss()
            pop()
        })
        builder
            .build()
            .showDialog()
    }

    /**
     * Error results play the error sound, show a toast and resume scanning, success results go to
     * handleScanCode, and null or any other result type is ignored.
     */
    private fun onScanComplete(resultType: ScanResultType?): Boolean {
        when (resultType) {
            is ScanResultType.ScanError -> {
                context?.run {
                    playRawAudio(this, R.raw.scan_error)
                }
                ToastFacade.showWarning(getString(R.string.scanning_failed), 2000)
                resumeScanner()
            }
            is ScanResultType.ScanSuccess -> {
                handleScanCode(resultType.code)
            }
            else -> {}
        }
        return false
    }

    /**
     * The failure flag is cleared together with the code, so the same code added again later does
     * not show as failed.
     */
    private fun removeCode(code: String) {
        scannedCodes.remove(code)
        failedCodes.remove(code)
        refreshList()
    }

    /**
     * Runs only after a submission with no rejected tasks; it empties both collections and
     * refreshes the list.
     */
    private fun clearAll() {
        failedCodes.clear()
        scannedCodes.clear()
        refreshList()
    }

    /**
     * Shows the success message that matches the current task type.
     */
    private fun showSuccessToast() {
        when (getTaskType()) {
            TaskType.COLLECT -> {
                ToastFacade.showError(getString(R.string.gain_task_success_toast_collect))
            }
            TaskType.DELIVERY -> {
                ToastFacade.showError(getString(R.string.gain_task_success_toast_delivery))
            }
        }
    }

    /**
     * Pauses the scanner while the dialog is open, and cancel resumes it. Confirm with empty input
     * keeps the dialog open and shows a hint. Non-empty input goes through handleScanCode just
     * like a scan, then the scanner resumes and the dialog closes.
     */
    private fun showInputDialog() {
        scanner?.onPause()
        val builder = DialogHelper.createLoading(context as FragmentActivity)
        builder.setMessage(getString(R.string.gain_task_input_message))
        builder.setHint(getString(R.string.gain_task_input_tip))
        builder.addButton(ButtonInputWrapper(getString(R.string.cancel), ButtonStatus.Black) { builder, _ ->
            scanner?.onResume()
            builder.dismissAllowingStateLoss()
        })
        builder.addButton(ButtonInputWrapper(getString(R.string.confirm), ButtonStatus.Default) { builder, input ->
            if (input.isNullOrEmpty()) {
                ToastFacade.showInfo(getString(R.string.input_cannot_be_empty))
            } else {
                handleScanCode(input)
                scanner?.onResume()
                builder.dismissAllowingStateLoss()
            }
        })
        builder
            .build()
            .showDialogSafely()

    }

    private fun refreshList() {
        // The confirm button is enabled only when there is something to submit.
        requireView().findViewById<TextView>(ViewIds.ensureTv).isEnabled = scannedCodes.isNotEmpty()
        requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).notifyDataSetChanged()
        if (scannedCodes.isEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).visibility = View.INVISIBLE
            requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.scannedContentTip).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).visibility = View.VISIBLE
            requireView().findViewById<NXRecyclerView>(ViewIds.recycleView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.scannedContentTip).visibility = View.INVISIBLE
            // Adds the count to the heading; with three codes, for example, it ends in "(3)".
            requireView().findViewById<TextView>(ViewIds.scannedTittle).text = getString(R.string.scanned_sf_order_number) + "(" + scannedCodes.size + ")"
        }
    }

    /**
     * Plays the beep sound and shows a short scanned-successfully toast.
     */
    private fun playBeep() {
        context?.run {
            playRawAudio(this, R.raw.beep)
        }
        ToastFacade.showError(getString(R.string.scanned_successfully), 1000)
    }

    /**
     * Sends all ids as one comma-joined string in list order, newest first, so ["B", "A"] becomes
     * "B,A". If errorTask is empty, everything is cleared. Otherwise the codes stay in the list
     * and the rejected ones are flagged, which lets a tap remove them without a dialog. On failure
     * the lists are left unchanged.
     */
    private fun submitGainTasks() {
        if (scannedCodes.size <= 0) return
        showLoadingDialog()
        val cutIds = scannedCodes.joinToString(",")
        MultiThreadManager
            .with(this)
            .execute(GainTaskTask.Param(getTaskType().value, cutIds), GainTaskTask::class.java) { task ->
                dismissLoadingDialog()
                task.toExtStatus().also {
                    when (it) {
                        is ApiResult.Success -> {
                            val errorTask = task.response?.data?.errorTask
                            if (errorTask.isNullOrEmpty()) {
                                clearAll()
                                showSuccessToast()
                            } else {
                                // Cleared before rebuilding, so a code flagged by an earlier
                                // submission is not still flagged when the server no longer
                                // reports it.
                                failedCodes.clear()
                                for (item in errorTask) {
                                    failedCodes[item] = true
                                }
                                ToastFacade.showWarning(getString(R.string.gain_task_failure_toast))
                            }
                            refreshList()
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showWarning(task.response?.errmsg ?: getString(R.string.network_link_error))
                        }
                    }
                }
            }
    }

    companion object {
        private const val ARG_TASK_TYPE = "arg_task_type_key"
        /**
         * Stores the task type in the arguments, where getTaskType reads it back.
         */
        fun newInstance(type: TaskType): CollectDeliveryGainTaskFragment {
            val fragment = CollectDeliveryGainTaskFragment()
            val args = Bundle()
            args.putSerializable(ARG_TASK_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
