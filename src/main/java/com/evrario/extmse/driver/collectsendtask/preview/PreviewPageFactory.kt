/*
 * Shows a preview of one collect task and leads from it to the payment page. On view creation the
 * page wires the callbacks of a shared DeliverItemInfoView.ViewModel. It then loads the task
 * detail for the task id in its arguments and hands that model to the item info view. The
 * receive-payment button opens payment at once when the loaded cost detail is marked effective.
 * Otherwise it first asks the server for the delivery cost and opens payment only if that
 * computation reports complete. Each network call shows a loading dialog, which its callback
 * dismisses before reading the result.
 */
package com.evrario.extmse.driver.collectsendtask.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.collectsendtask.GetDeliveryCostTask
import com.evrario.extmse.driver.collectsendtask.cargo.CommodityDetailFragment
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import com.evrario.extmse.driver.collectsendtask.view.WaybillDialogHelper
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.WaybillCostResultModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PreviewPageFactory : BaseFragment() {

    /**
     * Single model shared with the item info view; taskDetailModel stays null until loadTaskDetail
     * succeeds, so the callbacks and the pay button must cope with null.
     */
    private val viewModel: DeliverItemInfoView.ViewModel = DeliverItemInfoView.ViewModel(null, null, null)

    //展示算费失败的tip
    private fun showCalculateFailedTip() {
        ToastFacade.showWarning(getString(R.string.bill_calculate_failed_tip))
    }

    private fun getTaskId(): String {
        // Falls back to an empty string when the fragment was created without arguments.
        return arguments?.getString(ARG_TASK_ID_KEY) ?: ""
    }

    private fun loadTaskDetail() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            GetCollectTaskDetailTask.Param(getTaskId()),
            GetCollectTaskDetailTask::class.java
        ) { task ->
            dismissLoadingDialog()
            // Success stores the data and rebinds the view, and the data may be null when the
            // response is; failure prefers the server message; any other status is ignored.
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    val response: MotherResultModel<CollectTaskDetailModel>? = task.response
                    viewModel.taskDetailModel = response?.data
                    bindItemInfoView()
                }
                is ApiResult.Failure -> {
                    val response: MotherResultModel<CollectTaskDetailModel>? = task.response
                    ToastFacade.showWarning(response?.errmsg ?: getString(R.string.network_link_error))
                }
                else -> Unit
            }
        }
    }

    private fun openPaymentPage() {
        // The result callback pops this preview only when the payment page reports exactly true;
        // false or null leaves the user here. A missing task id or pay method is passed as an
        // empty string.
        start(
            PayMethodFragment.newInstance(
                viewModel.taskDetailModel?.taskId ?: "",
                {
                    if (it == true) {
                        pop()
                    }
                },
                1,
                viewModel.taskDetailModel?.productInfo?.curPayMethod ?: ""
            )
        )
    }

    private fun requestDeliveryCost() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            GetDeliveryCostTask.Param(viewModel.taskDetailModel?.taskId ?: ""),
            GetDeliveryCostTask::class.java
        ) { task ->
            dismissLoadingDialog()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    val response: MotherResultModel<WaybillCostResultModel>? = task.response
                    val data = response?.data
                    // Only the exact string "1" counts as a finished cost computation; any other
                    // value, or missing data, shows the failure tip instead of opening payment.
                    if (data?.transportAmountComputeComplete == "1") {
                        openPaymentPage()
                    } else {
                        showCalculateFailedTip()
                    }
                }
                is ApiResult.Failure -> {
                    val response: MotherResultModel<WaybillCostResultModel>? = task.response
                    ToastFacade.showWarning(response?.errmsg ?: getString(R.string.bill_calculate_failed_tip))
                }
                else -> Unit
            }
        }
    }

    private fun bindItemInfoView() {
        // Hands the shared model to the item info view, so the fragment view must still exist when
        // the detail response arrives.
        val view = requireView().findViewById<DeliverItemInfoView>(ViewIds.itemExpressInfo)
        view.viewModel = viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_preview_info_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // With zero or one waybill the tap does nothing; the dialog opens only for two or more.
        viewModel.watchWaybillIdCallBack = {
            if ((viewModel.taskDetailModel?.sfWaybills?.size ?: 0) > 1) {
                WaybillDialogHelper.showWaybillDialog(viewModel.taskDetailModel?.sfWaybills ?: arrayListOf(), context)
            }
        }
        viewModel.watchCargoInfoCallBack = {
            if (viewModel.taskDetailModel?.commodities != null) {
                start(CommodityDetailFragment.newInstance(viewModel.taskDetailModel?.commodities))
            }
        }
        requireView().findViewById<TextView>(ViewIds.receivePaymentTv).setOnClickListener {
            StatLogger.logStat(context!!, "cllcttaskpg.paydtpg.paybt click 待支付详情页，收款按钮点击")
            // An effective cost detail already on the task skips the cost request; without a task
            // id there is nothing to ask for, so the failure tip is shown.
            if (null != viewModel.taskDetailModel?.costDetail && viewModel.taskDetailModel?.costDetail?.isCostEffective == true) {
                openPaymentPage()
            } else {
                if (viewModel.taskDetailModel?.taskId != null) {
                    requestDeliveryCost()
                } else {
                    showCalculateFailedTip()
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadTaskDetail()
    }

    companion object {
        private const val ARG_TASK_ID_KEY = "arg_task_id_key"

        /**
         * The task id goes into the arguments bundle, which is where getTaskId reads it.
         */
        fun newInstance(taskId: String): PreviewPageFactory {
            return PreviewPageFactory().apply {
                arguments = Bundle().apply {
                    putString(ARG_TASK_ID_KEY, taskId)
                }
            }
        }
    }
}
