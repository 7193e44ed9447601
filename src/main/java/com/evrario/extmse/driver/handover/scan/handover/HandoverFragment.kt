/*
 * Collects scanned waybills into a list, shows them, and submits them all at once as a handover. A
 * scanned code enters through checkWaybill, is checked by a background task, and then goes through
 * addScannedWaybill, which drops duplicates, puts new items at the front of the list and calls
 * refreshScannedView. Sliding the drag button asks for a plate number and passes it with the
 * comma-joined waybill IDs to requestScanHandOver. An empty rejected-ID list in the response
 * clears the list after the user confirms; otherwise the rejected items are marked failed.
 * scannedWaybills is the one list shared with the adapter, so every change to it must be followed
 * by refreshScannedView.
 */
package com.evrario.extmse.driver.handover.scan.handover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.handover.HandOverWaybillCheckTask
import com.evrario.extmse.driver.handover.ScanHandOverTask
import com.evrario.extmse.driver.handover.plate.HandOverScanAdapter
import com.evrario.extmse.driver.home.tasklist.DragButtonView
import com.evrario.extmse.driver.manager.UserInfoManager
import com.evrario.extmse.driver.model.HandOverScanCommitModel
import com.evrario.extmse.driver.model.HandOverScanModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.toast.ToastFacade

class HandoverFragment : BaseFragment() {
    /**
     * Assigned in initView; refreshScannedView calls notifyDataSetChanged on it, so
     * refreshScannedView must not run before initView.
     */
    private lateinit var handOverScanAdapter: HandOverScanAdapter
    /**
     * The adapter holds this same list, so changes here show on screen only after
     * refreshScannedView. New scans go to index 0, so the newest item is first.
     */
    val scannedWaybills = arrayListOf<HandOverScanModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_handover, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(ViewIds.waybillInfoRv)?.layoutManager = LinearLayoutManager(mActivity)
        // The adapter gets the list itself, not a copy made here, and onItemDelete as its delete
        // callback.
        handOverScanAdapter = HandOverScanAdapter(scannedWaybills, this::onItemDelete)
        requireView().findViewById<RecyclerView>(ViewIds.waybillInfoRv)?.adapter = handOverScanAdapter
        requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).setSliderText(getString(R.string.slide_to_transfer_tasks))
        // refreshScannedView makes the button slidable only while the list has items, so this
        // handler is not reached with nothing scanned.
        requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).onScrollBtnToggle = {
            StatLogger.logStat(context!!, "transfertaskpg.transfertask click 扫码-交接任务右滑交接任务")
            if (UserInfoManager.getUserInfo()?.isInteriorly == "1") {
                // Users whose isInteriorly is "1" get the plate-input dialog; everyone else gets
                // the NXDialog tip with cancel and confirm buttons.
                val builder = PlateNumInputDialogFragment.Builder(mActivity)
                builder.setTitle(getString(R.string.confirm_the_license_plate_number))
                builder.setOnConfirm { _, text ->
                    val builder = StringBuilder("")
                    // Joins the IDs in list order, newest first. For example, items A, B, C give
                    // "A,B,C", and an empty list gives "".
                    for ((index, item) in scannedWaybills.withIndex()) {
                        builder.append(if (index == 0) item.waybillId else ",${item.waybillId}")
                    }
                    // A null plate text is sent as an empty string.
                    requestScanHandOver(text ?: "", builder.toString())
                }
                builder.build().showIfNotShown()
            } else {
                NXDialog.createTipBuilder(mActivity)
                    .setTitle(getString(R.string.confirm_the_license_plate_number))
                    .addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Cancel) { dialogFragment, _ ->
                        dialogFragment.dismiss()
                    })
                    .addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Confirm) { _, text ->
                        val builder = StringBuilder("")
                        for ((index, item) in scannedWaybills.withIndex()) {
                            builder.append(if (index == 0) item.waybillId else ",${item.waybillId}")
                        }
                        // Same joining and null handling as the interior branch, so both paths
                        // send the same request format.
                        requestScanHandOver(text.let { it ?: "" }, builder.toString())
                    })
                    .build()
                    .showDialogSafely()
            }
        }
        refreshScannedView()
    }

    private fun onItemDelete(model: HandOverScanModel) {
        // Items the server rejected are removed at once, with no dialog. Any other item needs the
        // user to confirm the deletion.
        if (model.isCommitFailed) {
            scannedWaybills.remove(model)
            refreshScannedView()
        } else {
            NXDialog.createListBuilder(mActivity).apply {
                setMessage(getString(R.string.confirm_deletion))
                useConfirmStyle()
                addButton(DialogButton<(DialogFragment) -> Unit>(getString(R.string.exit), DialogButtonType.Cancel) {
                    it.dismissAllowingStateLoss()
                })
                addButton(DialogButton<(DialogFragment) -> Unit>(getString(R.string.confirm_sure), DialogButtonType.Confirm) {
                    it.dismissAllowingStateLoss()
                    scannedWaybills.remove(model)
                    refreshScannedView()
                })
            }.build().show()
        }
    }

    /**
     * Shows a loading dialog until the task callback returns. The first Params argument is always
     * passed as an empty string.
     */
    private fun requestScanHandOver(plateNum: String, waybillIds: String) {
        showLoadingDialog()
        MultiThreadManager.with(mActivity)
            .execute(ScanHandOverTask.Params("", plateNum, waybillIds), ScanHandOverTask::class.java) {
                dismissLoadingDialog()
                // A null response or a nonzero errno leads to an error toast, using the server
                // errmsg or, if there is none, the network-error text.
                val response = it.response as MotherResultModel<HandOverScanCommitModel>?
                if (response != null && response.errno == 0) {
                    // The IDs in the response are the rejected ones: handleCommitResult marks them
                    // failed. A null or empty list is treated as full success.
                    val waybillIds = response.data?.waybillIds
                    if (waybillIds.isNullOrEmpty()) {
                        showSuccessDialog()
                    } else {
                        // The dialog shows the rejected count; for example, 2 rejected IDs give
                        // the failure text, then 2, then the unit text.
                        showErrorDialog(waybillIds.size)
                        handleCommitResult(response.data)
                    }
                } else {
                    ToastFacade.showError(response?.errmsg ?: "${getString(R.string.network_request_error)}")
                }
            }
    }

    /**
     * A null waybillId is sent as "".
     */
    private fun requestWaybillCheck(waybillId: String?) {
        showLoadingDialog()
        MultiThreadManager.with(mActivity)
            .execute(HandOverWaybillCheckTask.Params(waybillId.let { it ?: "" }), HandOverWaybillCheckTask::class.java) {
                dismissLoadingDialog()
                val response = it.response as MotherResultModel<HandOverScanModel>?
                if (response != null && response.errno == 0) {
                    addScannedWaybill(response.data)
                } else {
                    // On failure, the error sound plays only if the fragment still has a context.
                    context?.let { ctx -> playRawAudio(ctx, R.raw.scan_error) }
                    ToastFacade.showError(response?.errmsg ?: "${getString(R.string.network_request_error)}")
                }
            }
    }

    private fun showErrorDialog(size: Int) {
        NXDialog.createListBuilder(mActivity).apply {
            // The rejected count sits between two string resources.
            setMessage("${getString(R.string.handover_failed_please_delete)}$size${getString(R.string.tiao)}")
            useConfirmStyle()
            addButton(DialogButton<(DialogFragment) -> Unit>(getString(R.string.confirmed), DialogButtonType.Confirm) {
                it.dismissAllowingStateLoss()
            })
        }.build().show()
    }

    private fun showSuccessDialog() {
        StatLogger.logStat(context!!, "transfertask.suc show 扫码-交接任务交接成功toast")
        NXDialog.createListBuilder(mActivity).apply {
            // The count is read before the list is cleared. The list is cleared only when the
            // confirm button is pressed, so the number shown is the whole batch.
            setMessage("${getString(R.string.successful_transfer)}${scannedWaybills.size}${getString(R.string.tiao)}")
            useConfirmStyle()
            addButton(DialogButton<(DialogFragment) -> Unit>(getString(R.string.confirmed), DialogButtonType.Confirm) {
                it.dismissAllowingStateLoss()
                scannedWaybills.clear()
                refreshScannedView()
            })
        }.build().show()
    }

    /**
     * A null result from the check is ignored with no feedback.
     */
    private fun addScannedWaybill(newWaybill: HandOverScanModel?) {
        newWaybill?.let { waybill ->
            scannedWaybills.forEach {
                // Duplicates are matched by waybillId. Because forEach is inline, the return
                // leaves addScannedWaybill itself, so a repeat is never added.
                if (waybill.waybillId == it.waybillId) {
                    context?.let { ctx -> playRawAudio(ctx, R.raw.scan_error) }
                    ToastFacade.showError(getString(R.string.repeat_scanning))
                    return
                }
            }
            ToastFacade.showSuccess(getString(R.string.successfully_scanned_code))
            context?.let { playRawAudio(it, R.raw.beep) }
            // Inserting at index 0 puts the newest scan at the top of the RecyclerView.
            scannedWaybills.add(0, waybill)
            refreshScannedView()
        }
    }

    private fun handleCommitResult(result: HandOverScanCommitModel?) {
        // Mark the scanned waybills whose handover was rejected
        result?.let { commitResult ->
            commitResult.waybillIds?.forEach { waybillId ->
                scannedWaybills.forEach {
                    if (waybillId == it.waybillId) {
                        // Every list entry with a matching ID is flagged. Once flagged,
                        // onItemDelete removes the entry without asking for confirmation.
                        it.isCommitFailed = true
                    }
                }
            }
        }
        // Runs even when result is null, so the view is refreshed either way.
        refreshScannedView()
    }

    /**
     * Switches between the list with its count and the scan tip. It also turns sliding on or off,
     * so a handover cannot start while the list is empty.
     */
    private fun refreshScannedView() {
        if (scannedWaybills.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.scannedWaybillCount).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.waybillInfoRv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.scanTips).visibility = View.GONE
            requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).slidable = true
            handOverScanAdapter.notifyDataSetChanged()
            // For example, 3 items show the scanned label followed by "（3）", in full-width
            // brackets.
            requireView().findViewById<TextView>(ViewIds.scannedWaybillCount).text =
                "${getString(R.string.scanned_waybill)}（${scannedWaybills.size}）"
        } else {
            requireView().findViewById<TextView>(ViewIds.scannedWaybillCount).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.waybillInfoRv).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.scanTips).visibility = View.VISIBLE
            requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).slidable = false
        }
    }

    /**
     * Public entry point for a scanned code; any result reaches the list only through the async
     * check.
     */
    fun checkWaybill(waybillId: String?) {
        requestWaybillCheck(waybillId)
    }

    companion object {
        fun newInstance(): HandoverFragment {
            return HandoverFragment()
        }
    }
}
