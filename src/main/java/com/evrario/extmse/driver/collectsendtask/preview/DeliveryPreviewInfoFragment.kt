/*
 * Shows the detail of one collect task and, when the caller allows it, lets the driver cancel that
 * task. onViewCreated reads the task id from the arguments, wires the click handlers, then loads
 * the detail through GetCollectTaskDetailTask on MultiThreadManager. A successful load stores the
 * result in the shared viewModel and hands it to the itemExpressInfo view, whose callbacks were
 * set in initView. Confirming the cancel dialog runs CancelDeliveryTask with the current taskId,
 * which bindData overwrites with the id returned by the server. Callers are expected to build the
 * fragment through newInstance, whose bundle keys these reads match.
 */
package com.evrario.extmse.driver.collectsendtask.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.CancelDeliveryTask
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.collectsendtask.cargo.CommodityDetailFragment
import com.evrario.extmse.driver.collectsendtask.view.OrderDialogHelp
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import app.toast.ToastFacade
import android.content.DialogInterface
import kotlinx.android.synthetic.main.fragment_delivery_preview_info.*

class DeliveryPreviewInfoFragment : BaseFragment() {
    // Created on first use so that the arguments set by newInstance are already attached
    private val viewModel by lazy {
        DeliverItemInfoView.ViewModel(null, null, null, arguments?.getBoolean("arg_need_show_cod_key")
            ?: false)
    }
    // An empty value means no known task, and the cancel click refuses to send a request for it.
    private var taskId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_preview_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty id, and requestDetail still sends it.
        taskId = arguments?.getString("arg_task_id_key") ?: ""
        initView()
        requestDetail()
    }

    private fun initView() {
        backIv.setOnClickListener { pop() }

        // Only a list of two or more waybills opens the dialog; with zero or one waybill the tap
        // does nothing.
        viewModel.watchWaybillIdCallBack = {
            if ((viewModel.taskDetailModel?.sfWaybills?.size ?: 0) > 1) {
                OrderDialogHelp.showWaybillNumbers(viewModel.taskDetailModel?.sfWaybills
                    ?: arrayListOf(), context)
            }
        }

        // Only a null commodity list is skipped, so an empty list still opens the commodity page.
        viewModel.watchCargoInfoCallBack = {
            if (viewModel.taskDetailModel?.commodities != null) {
                start(CommodityDetailFragment.newInstance(viewModel.taskDetailModel?.commodities))
            }
        }

        // Visibility is fixed once from the launch argument and is not re-evaluated after the
        // detail loads.
        cancelLl.visibility = if (isCancelEnabled()) View.VISIBLE else View.GONE
        cancelTv.setOnClickListener {
            StatLogger.logStat(context!!, "canceldetailpg.cancelbt click 取消寄件详情页-确定按钮点击")

            // The id can be empty when none was passed and the detail has not loaded or returned
            // no id.
            if (taskId.isEmpty()) {
                ToastFacade.showInfo(getString(R.string.cancel_delivery_no_task))
                return@setOnClickListener
            }

            // The positive button starts the cancel request before dismissing, while the negative
            // one only dismisses.
            DialogUtils.createConfirmDialog(context, getString(R.string.cancel_delivery_confirm_msg), getString(R.string.confirm_space), R.color.app_blue, getString(R.string.app_business_cancel),
                DialogInterface.OnClickListener { dialog, _ ->
                    requestCancelDelivery()
                    dialog.dismiss()
                }, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }).show()
        }
    }

    private fun isCancelEnabled() = arguments?.getBoolean("arg_is_cancel_key") ?: false

    private fun requestCancelDelivery() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(CancelDeliveryTask.Param(taskId), CancelDeliveryTask::class.java) { task ->
                dismissLoadingDialog()
                // On failure the server's errmsg is shown if present, otherwise the generic
                // network error text.
                when (task.extStatus()) {
                    is ApiResult.Success<*> -> {
                        // A success status alone is not enough: only a data value of exactly true
                        // counts as cancelled, so null or false shows the failure toast.
                        if ((task.response as MotherResultModel<Boolean>?)?.data == true) {
                            ToastFacade.showInfo(getString(R.string.cancel_delivery_success))
                            pop()
                        } else {
                            ToastFacade.showInfo(getString(R.string.cancel_delivery_failed))
                        }
                    }
                    is ApiResult.Failure<*> -> ToastFacade.showInfo((task.response as MotherResultModel<Boolean>?)?.errmsg ?: getString(R.string.network_request_error))
                }
            }
    }

    private fun requestDetail() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(GetCollectTaskDetailTask.Param(taskId), GetCollectTaskDetailTask::class.java) { task ->
                dismissLoadingDialog()
                when (task.extStatus()) {
                    is ApiResult.Success<*> -> {
                        // The data can be null here, and bindData still runs with it.
                        viewModel.taskDetailModel = (task.response as MotherResultModel<CollectTaskDetailModel>?)?.data
                        bindData()
                    }
                    is ApiResult.Failure<*> -> ToastFacade.showInfo((task.response as MotherResultModel<CollectTaskDetailModel>?)?.errmsg ?: getString(R.string.network_request_error))
                }
            }
    }

    private fun bindData() {
        itemExpressInfo.viewModel = viewModel
        // From now on cancel uses the id from the server response; a detail without an id resets
        // this to empty, which blocks cancelling.
        taskId = viewModel.taskDetailModel?.taskId ?: ""
    }

    companion object {
        /**
         * A null isCancel is stored as false, while a null taskId is stored as null and read back
         * as an empty string.
         */
        fun newInstance(taskId: String? = null, isCancel: Boolean? = null, needShowCod: Boolean = false): DeliveryPreviewInfoFragment {
            val fragment = DeliveryPreviewInfoFragment()
            val bundle = Bundle()
            bundle.putString("arg_task_id_key", taskId)
            bundle.putBoolean("arg_is_cancel_key", isCancel ?: false)
            bundle.putBoolean("arg_need_show_cod_key", needShowCod)
            fragment.arguments = bundle
            return fragment
        }
    }
}
