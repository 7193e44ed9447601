/*
 * Shows a collect task's details and, in cancel mode, lets the user cancel the task. newInstance
 * packs the task id, cancel flag and COD flag into arguments. onViewCreated reads the id, wires
 * click handlers in initView, then loadTaskDetail fetches the detail as a background task, and
 * bindTaskInfo pushes it into the lazily built itemInfo view model. taskId is shared state: it is
 * set from arguments, overwritten by the loaded detail's id, and read by the cancel button and
 * requestCancelDelivery. Cancelling asks for confirmation, runs the cancel task, and pops the
 * fragment only when the response data is true.
 */
package com.evrario.extmse.driver.collectsendtask.preview

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.toast.ToastFacade
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.CancelDeliveryTask
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.collectsendtask.cargo.CommodityDetailFragment
import com.evrario.extmse.driver.collectsendtask.view.WaybillDialogHelper
import com.evrario.extmse.driver.model.deliveryandcollect.SfOrder
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_delivery_preview_info.*

/**
 * Collect task preview fragment that displays the task details.
 */
class DeliveryPreviewFragment : BaseFragment() {
    /**
     * Factory for this fragment.
     */
    companion object {

        /**
         * Creates the fragment with the given arguments.
         */
        fun newInstance(taskId: String? = null, isCancelMode: Boolean? = null, needCod: Boolean = false): DeliveryPreviewFragment {
            return DeliveryPreviewFragment().apply {
                arguments = Bundle().apply {
                    putString("arg_task_id_key", taskId)
                    // A null isCancelMode is stored as false, so a missing flag and a null flag
                    // both mean normal preview mode.
                    putBoolean("arg_is_cancel_key", isCancelMode ?: false)
                    putBoolean("arg_need_show_cod_key", needCod)
                }
            }
        }
    }

    //传递参数：taskId
    private var taskId = ""

    //部分详情项的View Model
    //构造时参数尚未设置，首次使用时再读取
    private val itemInfo by lazy {
        // Its first access is in initView, after arguments exist, so the COD flag is read once and
        // stays fixed for this instance.
        DeliverItemInfoView.ViewModel(null, null, null,
            arguments?.getBoolean("arg_need_show_cod_key") ?: false)
    }

    //是否是取消寄件模式
    private fun isCancelMode() = arguments?.getBoolean("arg_is_cancel_key") ?: false

    //onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id becomes an empty string, which the cancel click treats as having no task to
        // cancel.
        taskId = arguments?.getString("arg_task_id_key") ?: ""
        initView()
        // initView runs first so the waybill and cargo callbacks are already on itemInfo before
        // bindTaskInfo hands it to the view.
        loadTaskDetail()
    }

    //onCreateView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_preview_info, container, false)
    }

    //onDestroyView
    override fun onDestroyView() {
        // Only delegates to the superclass; no extra cleanup happens here.
        super.onDestroyView()
    }

    private fun requestCancelDelivery() {
        showLoadingDialog()
        val cancelParams = CancelDeliveryTask.Param(taskId)
        MultiThreadManager.with(this)
                .execute(cancelParams, CancelDeliveryTask::class.java) {
                    dismissLoadingDialog()
                    when (it.toExtStatus()) {
                        is ApiResult.Success -> {
                            // Only an explicit true counts as cancelled; Success with data null or
                            // false shows the failure toast and keeps the screen open.
                            if (it.response?.data == true) {
                                ToastFacade.showInfo(getString(R.string.cancel_delivery_success))
                                pop()
                            } else {
                                ToastFacade.showInfo(getString(R.string.cancel_delivery_failed))
                            }
                        }
                        is ApiResult.Failure -> {
                            // The server's errmsg is preferred; the generic network error text is
                            // used only when the response or errmsg is null.
                            ToastFacade.showWarning(it.response?.errmsg
                                    ?: getString(R.string.network_request_error))
                        }
                    }
                }
    }

    private fun loadTaskDetail() {
        showLoadingDialog()
        val getTaskDetailParam = GetCollectTaskDetailTask.Param(taskId)
        MultiThreadManager.with(this)
                .execute(getTaskDetailParam, GetCollectTaskDetailTask::class.java) {
                    dismissLoadingDialog()
                    when (it.toExtStatus()) {
                        is ApiResult.Success -> {
                            // A Success with null data still sets the model to null and binds it,
                            // which also resets taskId to empty.
                            itemInfo.taskDetailModel = it.response?.data
                            bindTaskInfo()
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showWarning(it.response?.errmsg
                                    ?: getString(R.string.network_request_error))
                        }
                    }
                }

    }

    private fun bindTaskInfo() {
        itemExpressInfo.viewModel = itemInfo
        // The argument id is replaced by the detail's id; if the detail has none, taskId becomes
        // empty and cancelling reports no task.
        taskId = itemInfo.taskDetailModel?.taskId ?: ""
    }

    /**
     * initialize views.
     */
    private fun initView() {
        //初始化界面点击事件处理
        backIv.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        itemInfo.watchWaybillIdCallBack = {
            if ((itemInfo.taskDetailModel?.sfWaybills?.size ?: 0) > 1) {
                WaybillDialogHelper.showWaybillDialog(itemInfo.taskDetailModel?.sfWaybills
                        ?: arrayListOf<SfOrder>(), context)
            }
        }
        itemInfo.watchCargoInfoCallBack = {
            if (itemInfo.taskDetailModel?.commodities != null) {
                // Opens only when the list is non-null; an empty but non-null list still opens the
                // commodity screen.
                start(CommodityDetailFragment.newInstance(itemInfo.taskDetailModel?.commodities))
            }
        }
        cancelLl.visibility = if (isCancelMode()) View.VISIBLE else View.GONE
        cancelTv.setOnClickListener {
            StatLogger.logStat(context = context!!, statString = "canceldetailpg.cancelbt click 取消寄件详情页-确定按钮点击")
            // Before the detail loads this checks the argument id; after loading it checks the id
            // from the response.
            if (taskId.isEmpty()) {
                ToastFacade.showInfo(getString(R.string.cancel_delivery_no_task))
            } else {
                DialogUtils.createConfirmDialog(context,
                        getString(R.string.cancel_delivery_confirm_msg),
                        getString(R.string.confirm_space),
                        R.color.app_blue,
                        getString(R.string.app_business_cancel),
                        DialogInterface.OnClickListener { dialog, _ ->
                            requestCancelDelivery()
                            // The request shows its own loading dialog, so the confirm dialog is
                            // dismissed after the request has started.
                            dialog.dismiss()
                        },
                        DismissClickListener
                ).show()
            }
            // Tracking runs on every click, including the empty-id case where no dialog appears.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
