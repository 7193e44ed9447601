/*
 * Shows the sign-back receipt screen for one delivery task: it loads the task detail by id, shows
 * it in an item info view, and lets the driver photograph the receipt and send those images to
 * complete the delivery. The task id comes from the fragment arguments set in newInstance, and the
 * print callback is a field set there as well. Both requests run through MultiThreadManager, with
 * a loading dialog shown before each call and dismissed in its result callback. A successful
 * upload closes the screen and then runs the print callback.
 */
package com.evrario.extmse.driver.collectsendtask.signback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.toast.ToastFacade
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.DeliverTask
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.collectsendtask.cargo.CommodityDetailFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.TakePhotoFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliverItemInfoView
import com.evrario.extmse.driver.collectsendtask.view.WaybillDialogHelper
import com.evrario.extmse.driver.model.deliveryandcollect.DeliverySignInImgsModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class DeliverySignBackFragment : BaseFragment() {

    private var printCallback: (() -> Unit)? = null
    /**
     * Starts with all three values null; taskDetailModel is only filled after a successful load,
     * and the click callbacks read it when tapped, so they do nothing until then.
     */
    private val itemInfo: DeliverItemInfoView.ViewModel = DeliverItemInfoView.ViewModel(null, null, null)
    /**
     * Receipt photo URLs, passed to TakePhotoFragment as the current selection and overwritten
     * with the list it returns.
     */
    private val photoUrls: ArrayList<String> = ArrayList()

    private fun getTaskId(): String {
        // With no argument the id is an empty string, and that empty id is still sent with both
        // requests.
        return arguments?.getString("arg_task_id_key") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_sign_back, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        // initView sets the itemInfo callbacks before the loaded detail is bound to the view.
        loadTaskDetail()
    }

    private fun bindItemInfo() {
        requireView().findViewById<DeliverItemInfoView>(ViewIds.itemExpressInfo).viewModel = itemInfo
    }

    private fun loadTaskDetail() {
        showLoadingDialog()
        MultiThreadManager
                .with(this)
                .execute(GetCollectTaskDetailTask.Param(getTaskId()),
                        GetCollectTaskDetailTask::class.java) {
                    dismissLoadingDialog()
                    // toExtStatus sorts the result into Success or Failure; on failure the
                    // server's errmsg is shown, or a generic network error if it is null.
                    when (it.toExtStatus()) {
                        is ApiResult.Success -> {
                            itemInfo.taskDetailModel = it.response?.data
                            bindItemInfo()
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showWarning(
                                    it.response?.errmsg ?: this@DeliverySignBackFragment.getString(R.string.network_link_error)
                            )
                        }
                    }
                }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        itemInfo.watchWaybillIdCallBack = {
            if ((itemInfo.taskDetailModel?.sfWaybills?.size ?: 0) > 1) {
                WaybillDialogHelper.showWaybillDialog(itemInfo.taskDetailModel?.sfWaybills ?: arrayListOf(), context)
            }
        }
        itemInfo.watchCargoInfoCallBack = {
            if (itemInfo.taskDetailModel?.commodities != null) {
                start(CommodityDetailFragment.newInstance(itemInfo.taskDetailModel?.commodities))
            }
        }
        requireView().findViewById<TextView>(ViewIds.takePhotoTv).setOnClickListener {
            StatLogger.logStat(context!!, "cllctreceiptdetailpg.photobt click 签回单收件详情页-拍照上传按钮点击")
            // Until the detail has loaded, a tap only logs the stat and records the click; no
            // photo screen opens.
            if (itemInfo.taskDetailModel != null) {
                start(
                        TakePhotoFragment.newInstance(photoUrls, TakePhotoFragment.ConfirmType.SIGNBACK) {
                            // Whatever the photo screen returns replaces the old list. If the
                            // returned list is empty, a warning is shown and nothing is uploaded.
                            photoUrls.clear()
                            photoUrls.addAll(it)
                            if (photoUrls.size > 0) {
                                uploadSignImages(photoUrls)
                            } else {
                                ToastFacade.showWarning(getString(R.string.please_add_a_picture_for_receipt))
                            }
                        }
                )
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun uploadSignImages(sfSignInImgs: ArrayList<String>) {
        showLoadingDialog()
        // Completes the delivery by sending the images as JSON of a DeliverySignInImgsModel with a
        // null first field, plus two empty strings.
        val deliverTaskParam = DeliverTask.Param(getTaskId(), Gson().toJson(DeliverySignInImgsModel(null, sfSignInImgs)), "", "")
        MultiThreadManager
                .with(this)
                .execute(deliverTaskParam, DeliverTask::class.java) {
                    dismissLoadingDialog()
                    when (it.toExtStatus()) {
                        is ApiResult.Success -> {
                            ToastFacade.showWarning(getString(R.string.collect_success))
                            // The screen is popped before the print callback runs, so the callback
                            // starts after this fragment has left the stack.
                            pop()
                            printCallback?.invoke()
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showWarning(it.response?.errmsg
                                    ?: getString(R.string.network_link_error))
                        }
                    }
                }
    }

    companion object {
        fun newInstance(taskId: String, onPrintCallBack: () -> Unit) = DeliverySignBackFragment().apply {
            val bundle = Bundle()
            bundle.putString("arg_task_id_key", taskId)
            arguments = bundle
            printCallback = onPrintCallBack
        }
    }
}
