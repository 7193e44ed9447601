/*
 * Shows a collect task awaiting payment. Once the view exists, it fetches the task detail by the
 * id in its arguments, stores it in a shared view model and hands that model to the item-info
 * view. Tapping the receive-payment button opens the pay-method screen at once when the cost is
 * already marked effective. Otherwise it first asks the server to compute the delivery cost, and
 * opens payment only if the server reports the computation complete. The pay-method screen pops
 * this page when its callback reports success.
 */
package com.evrario.extmse.driver.collectsendtask.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.collectsendtask.GetDeliveryCostTask
import com.evrario.extmse.driver.collectsendtask.cargo.CommodityDetailFragment
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import com.evrario.extmse.driver.collectsendtask.view.OrderDialogHelp
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.SfOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WaybillCostResultModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import app.toast.ToastFacade

/**
 *  待支付详情页
 */

class PaymentPreviewInfoFragment : BaseFragment() {

    /**
     * Shared with the item-info view in bindItemInfoView. Its taskDetailModel stays null until the
     * detail request succeeds, so the click handlers read it through safe calls.
     */
    private val viewModel = DeliverItemInfoView.ViewModel(null, null, null)

    companion object {

        // The task id is stored under the same key that getTaskId reads. A fragment built without
        // this factory ends up requesting an empty id.
        fun newInstance(taskId: String): PaymentPreviewInfoFragment {
            val fragment = PaymentPreviewInfoFragment()
            val bundle = Bundle()
            bundle.putString("arg_task_id_key", taskId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_preview_info_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callbacks are set on the view model before the request is sent, so they are already
        // in place when bindItemInfoView hands the model over.
        initView()
        requestDetail()
    }


    private fun initView() {
        view!!.findViewById<ImageView>(ViewIds.backIv).setOnClickListener { onBackClick(it) }
        // The waybill-number dialog opens only when the task has more than one waybill. With zero
        // or one waybill, or no detail yet, the tap does nothing.
        viewModel.watchWaybillIdCallBack = {
            if ((viewModel.taskDetailModel?.sfWaybills?.size ?: 0) > 1) OrderDialogHelp.showWaybillNumbers(viewModel.taskDetailModel?.sfWaybills ?: arrayListOf<SfOrder>(), this.context)
        }
        // Opens the commodity detail only when the commodity list is non-null.
        viewModel.watchCargoInfoCallBack = {
            if (viewModel.taskDetailModel?.commodities != null) start(CommodityDetailFragment.newInstance(viewModel.taskDetailModel?.commodities))
        }
        view!!.findViewById<TextView>(ViewIds.receivePaymentTv).setOnClickListener { onReceivePaymentClick(it) }
    }

    private fun showCalculateFailedTip() {
        ToastFacade.showInfo(getString(R.string.bill_calculate_failed_tip))
    }

    private fun getTaskId() = arguments?.getString("arg_task_id_key") ?: ""

    /**
     * 返回按钮
     */
    private fun onBackClick(view: View) = pop()

    /**
     * 收款按钮点击
     */
    private fun onReceivePaymentClick(view: View) {
        StatLogger.logStat(context!!, "cllcttaskpg.paydtpg.paybt click " + "待支付详情页，收款按钮点击")
        // A missing detail or cost detail counts as not effective, so the cost-calculation path is
        // taken.
        val costEffective = viewModel.taskDetailModel?.costDetail?.isCostEffective == true
        if (costEffective) startPay()
        else {
            // Without a task id, for example before the detail request has succeeded, no cost
            // request is sent and only the failure tip is shown.
            if (viewModel.taskDetailModel?.taskId != null) requestWaybillCost() else showCalculateFailedTip()
        }
    }

    /**
     * 请求订单基础信息
     */
    private fun requestDetail() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
                GetCollectTaskDetailTask.Param(getTaskId()),
                GetCollectTaskDetailTask::class.java
        ) { getSendTaskDetailTask ->
            dismissLoadingDialog()
            // On failure, the server's errmsg is shown, falling back to the network error string.
            // The view model is left unchanged.
            when (getSendTaskDetailTask.extStatus()) {
                is ApiResult.Success<*> -> {
                    // The data may still be null on success; the model is bound regardless.
                    viewModel.taskDetailModel = getSendTaskDetailTask.response?.data
                    bindItemInfoView()
                }
                is ApiResult.Failure<*> -> {
                    val errorTip = getSendTaskDetailTask.response?.errmsg
                            ?: getString(R.string.network_link_error)
                    ToastFacade.showInfo(errorTip)
                }
            }
        }
    }

    private fun startPay() {
        // Falls back to empty strings. The callback pops this page only when the result is exactly
        // true, so false or null leaves the user here.
        val taskId = viewModel.taskDetailModel?.taskId ?: ""
        val paymentModel = viewModel.taskDetailModel?.productInfo?.curPayMethod ?: ""
        start(PayMethodFragment.newInstance(taskId, { isSuccess -> if (isSuccess == true) pop() }, 1, paymentModel))
    }

    /**
     * 请求运费计算
     */
    private fun requestWaybillCost() {
        showLoadingDialog()
        val taskId = viewModel.taskDetailModel?.taskId ?: ""
        MultiThreadManager.with(this).execute(
                GetDeliveryCostTask.Param(taskId),
                GetDeliveryCostTask::class.java
        ) { getWaybillCostTask ->
            dismissLoadingDialog()
            when (getWaybillCostTask.extStatus()) {
                is ApiResult.Success<*> -> {
                    // Payment starts only when this flag is the string "1". Any other value,
                    // including null, shows the calculate-failed tip.
                    val completeState = getWaybillCostTask.response?.data?.transportAmountComputeComplete
                    //计算成功
                    if (completeState == "1") startPay() else showCalculateFailedTip()
                }
                is ApiResult.Failure<*> -> {
                    //网络请求失败
                    val errorTip = getWaybillCostTask.response?.errmsg
                            ?: getString(R.string.bill_calculate_failed_tip)
                    // Here the fallback text is the calculate-failed tip, not the network error
                    // used by requestDetail.
                    ToastFacade.showInfo(errorTip)
                }
            }
        }
    }

    private fun bindItemInfoView() {
        // Hands the shared model, carrying the callbacks set in initView, to the item-info view.
        view!!.findViewById<DeliverItemInfoView>(ViewIds.itemExpressInfo).viewModel = viewModel
    }
}
