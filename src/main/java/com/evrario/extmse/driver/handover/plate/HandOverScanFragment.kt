/*
 * Builds a driver's handover list from scanned waybills and submits it under a licence plate
 * number. A scan goes through scanWaybill to checkWaybill, which runs HandOverWaybillCheckTask in
 * the background, and then to handleScan, which adds each new waybill to the front of
 * scannedWaybills. Swiping the drag button asks for a plate number, joins the waybill ids and
 * passes both to submitTransfer. If the response lists waybill ids, those rows are marked failed;
 * otherwise the success dialog clears the list. Every change to scannedWaybills is followed by
 * updateViews, which needs the view to exist.
 */
package com.evrario.extmse.driver.handover.plate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.handover.HandOverWaybillCheckTask
import com.evrario.extmse.driver.handover.ScanHandOverTask
import com.evrario.extmse.driver.home.tasklist.DragButtonView
import com.evrario.extmse.driver.model.HandOverScanCommitModel
import com.evrario.extmse.driver.model.HandOverScanModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper

class HandOverScanFragment : BaseFragment() {

    /**
     * The newest scan is at index 0, and handleScan refuses a second entry with the same
     * waybillId. The same list object is handed to the adapter, and a failed submit sets
     * isCommitFailed on its entries.
     */
    val scannedWaybills: ArrayList<HandOverScanModel> = arrayListOf()

    /**
     * Assigned in initView; updateViews calls notifyDataSetChanged on it, so updateViews must not
     * run before initView.
     */
    private lateinit var handOverScanAdapter: HandOverScanAdapter

    companion object {
        fun create() = HandOverScanFragment()
    }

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
        // Row deletes come back through onItemDelete, which edits scannedWaybills directly.
        handOverScanAdapter = HandOverScanAdapter(scannedWaybills, ::onItemDelete)
        requireView().findViewById<RecyclerView>(ViewIds.waybillInfoRv)?.adapter = handOverScanAdapter
        requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).setSliderText(getString(R.string.slide_to_transfer_tasks))
        // Runs when the drag button is swiped. The swipe is enabled only while the list is
        // non-empty, as set in updateViews.
        requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).onScrollBtnToggle = {
            StatLogger.logStat(context!!, "transfertaskpg.transfertask click 扫码-交接任务右滑交接任务")
            val userInfo = CacheManager.userInfo
            if (userInfo?.isInteriorly != "1") {
                // A null userInfo or any isInteriorly other than "1" uses the generic input
                // dialog; "1" uses PlateNumInputDialog.
                DialogHelper.createDialog(mActivity)
                    .setMessage(getString(R.string.confirm_the_license_plate_number))
                    .addButton(ButtonInputWrapper(getString(R.string.app_business_cancel), ButtonStatus.Grey) { d, _ ->
                        d.dismiss()
                    })
                    .addButton(ButtonInputWrapper(getString(R.string.confirm), ButtonStatus.Default) { _, text ->
                        // Join the scanned waybill ids into a comma-separated list
                        val waybillIds = StringBuilder("")
                        // Ids are joined in list order, newest first, so entries A, B, C give
                        // "A,B,C", and a single entry has no comma.
                        scannedWaybills.forEachIndexed { index, model ->
                            waybillIds.append(if (index == 0) model.waybillId else "," + model.waybillId)
                        }
                        // A null input text is sent as an empty plate number; no format check is
                        // done here.
                        submitTransfer(text ?: "", waybillIds.toString())
                    }).build().showDialogSafely()
            } else {
                PlateNumInputDialog.Builder(mActivity).apply {
                    setTitle(getString(R.string.confirm_the_license_plate_number))
                    setOnConfirm { _, text ->
                        val waybillIds = StringBuilder("")
                        scannedWaybills.forEachIndexed { index, model ->
                            waybillIds.append(if (index == 0) model.waybillId else "," + model.waybillId)
                        }
                        // Same id joining and submit as the other branch; only the dialog that
                        // collects the plate differs.
                        submitTransfer(text ?: "", waybillIds.toString())
                    }
                }.build().showSafely()
            }
        }
        // Sets the initial state, which with an empty list shows the scan tips and locks the
        // swipe.
        updateViews()
    }

    private fun updateViews() {
        // Switches between the list, with its count, and the scan tips, and enables the swipe only
        // when there is something to submit.
        if (scannedWaybills.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.scannedWaybillCount).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.waybillInfoRv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.scanTips).visibility = View.GONE
            requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).slidable = true
            // The list changes by insertion at the front, removal and flag changes, so the whole
            // list is redrawn rather than single rows.
            handOverScanAdapter.notifyDataSetChanged()
            // With three entries the label ends in "（3）", using full-width parentheses.
            requireView().findViewById<TextView>(ViewIds.scannedWaybillCount).text = "${getString(R.string.scanned_waybill)}（${scannedWaybills.size}）"

        } else {
            requireView().findViewById<TextView>(ViewIds.scannedWaybillCount).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.waybillInfoRv).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.scanTips).visibility = View.VISIBLE
            requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).slidable = false
        }
    }

    fun scanWaybill(waybillId: String?) {
        // A null id is sent to the check task as an empty string, and the server decides whether
        // it is valid.
        checkWaybill(waybillId)
    }

    private fun checkWaybill(waybillId: String?) {
        // Shown before the background call and dismissed first in its callback, whatever the
        // outcome.
        showLoadingDialog()
        MultiThreadManager.with(mActivity).execute(
            HandOverWaybillCheckTask.Params(waybillId ?: ""), HandOverWaybillCheckTask::class.java
        ) {
            dismissLoadingDialog()
            // A null response or a non-zero errno counts as failure: an error sound plays and the
            // server's errmsg is shown, or a network error text if there is none.
            val response = it.response as MotherResultModel<HandOverScanModel>?
            if (response == null || response.errno != 0) {
                context?.let { ctx -> playRawAudio(ctx, R.raw.scan_error) }
                ToastFacade.showError(response?.errmsg ?: getString(R.string.network_request_error))
            } else {
                // Success with null data does nothing, because handleScan ignores a null model.
                handleScan(response.data)
            }
        }
    }

    private fun handleScan(model: HandOverScanModel?) {
        if (null != model) {
            // Duplicates are found with a linear search by waybillId, and a repeat plays the error
            // sound without changing the list.
            for (scannedWaybill in scannedWaybills) {
                if (model.waybillId == scannedWaybill.waybillId) {
                    context?.let { playRawAudio(it, R.raw.scan_error) }
                    ToastFacade.showError(getString(R.string.repeat_scanning))
                    return
                }
            }
            ToastFacade.showSuccess(getString(R.string.successfully_scanned_code))
            context?.let { playRawAudio(it, R.raw.beep) }
            // Inserting at index 0 puts the latest scan at the top of the list.
            scannedWaybills.add(0, model)
            updateViews()
        }
    }

    private fun submitTransfer(plateNum: String, waybills: String) {
        showLoadingDialog()
        // The first parameter is always sent as an empty string, and waybills is the comma-joined
        // id string.
        MultiThreadManager.with(mActivity).execute(
            ScanHandOverTask.Params("", plateNum, waybills), ScanHandOverTask::class.java
        ) {
            dismissLoadingDialog()
            val response = it.response as MotherResultModel<HandOverScanCommitModel>?
            if (response == null || response.errno != 0) {
                ToastFacade.showError(response?.errmsg ?: getString(R.string.network_request_error))
            } else {
                // A non-empty waybillIds in a successful response means those waybills were not
                // handed over. Submitting A,B,C and getting [B] back shows a failure dialog with 1
                // and marks B failed, and the list is kept.
                if (response.data?.waybillIds.orEmpty().isNotEmpty()) {
                    showCommitFailedDialog(response.data?.waybillIds.orEmpty().size)
                    handleCommitResult(response.data)
                } else {
                    showTransferSuccessDialog()
                }
            }
        }
    }

    private fun onItemDelete(model: HandOverScanModel) {
        // Rows already marked failed are removed at once; any other row needs confirmation first.
        if (model.isCommitFailed) {
            scannedWaybills.remove(model)
            updateViews()
        } else {
            DialogHelper.createPicker(mActivity).apply {
                setMessage(getString(R.string.confirm_deletion))
                enableCenterContent()
                addButton(ButtonMessageWrapper(getString(R.string.exit), ButtonStatus.Grey) {
                    it.dismissAllowingStateLoss()
                })
                addButton(ButtonMessageWrapper(getString(R.string.confirm_sure), ButtonStatus.Default) {
                    it.dismissAllowingStateLoss()
                    scannedWaybills.remove(model)
                    updateViews()
                })
            }.build().showDialog()
        }
    }

    private fun handleCommitResult(model: HandOverScanCommitModel?) {
        // Each returned id flags every matching list entry, and ids not in the list are ignored.
        for (waybillId in model?.waybillIds.orEmpty()) {
            for (scannedWaybill in scannedWaybills) {
                if (waybillId == scannedWaybill.waybillId) {
                    scannedWaybill.isCommitFailed = true
                }
            }
        }
        updateViews()
    }

    private fun showTransferSuccessDialog() {
        // context!! throws if the fragment is no longer attached when the response arrives.
        StatLogger.logStat(context!!, "transfertask.suc show 扫码-交接任务交接成功toast")
        DialogHelper.createPicker(mActivity).apply {
            // The count is the list size when the dialog is built, and the list is cleared only
            // when the confirm button is pressed.
            setMessage(getString(R.string.successful_transfer) + "${scannedWaybills.size}" + getString(R.string.tiao))
            enableCenterContent()
            addButton(ButtonMessageWrapper(getString(R.string.confirmed), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                scannedWaybills.clear()
                updateViews()
            })
        }.build().showDialog()
    }

    private fun showCommitFailedDialog(count: Int) {
        DialogHelper.createPicker(mActivity).apply {
            // count is the number of failed ids in the response, not the size of the list.
            setMessage(getString(R.string.handover_failed_please_delete) + "$count" + getString(R.string.tiao))
            enableCenterContent()
            addButton(ButtonMessageWrapper(getString(R.string.confirmed), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
            })
        }.build().showDialog()
    }
}
