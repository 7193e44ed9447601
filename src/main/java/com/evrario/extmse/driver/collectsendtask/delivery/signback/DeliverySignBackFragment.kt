/*
 * Shows a collect task's detail and lets the driver photograph a sign-back receipt and submit it.
 * Once the view exists, click handlers are wired and the task detail is fetched on a background
 * task. A successful fetch stores the model in `itemInfoViewModel` and binds it to the
 * `DeliverItemInfoView`. The photo button opens `TakePhotoFragment`, and the list it returns
 * replaces `imageUrls`. That list is then sent as JSON through `DeliverTask`; on success the
 * fragment pops itself and runs the callback given to `newInstance`.
 * `itemInfoViewModel.taskDetailModel` and `imageUrls` are the state shared across these steps.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.signback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.DeliverTask
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.collectsendtask.cargo.CommodityDetailFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.assist.TakePhotoFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliverItemInfoView
import com.evrario.extmse.driver.collectsendtask.view.OrderDialogHelp
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.DeliverySignInImgsModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import app.toast.ToastFacade

class DeliverySignBackFragment : BaseFragment() {

    /**
     * Set only by `newInstance` from `onPrintCallBack`, and invoked only after a successful
     * submission, once the fragment has popped.
     */
    private var onCollectSuccess: (() -> Unit)? = null
    /**
     * Shared by the load callback, the click callbacks and the info view; `taskDetailModel` stays
     * null until the detail request succeeds.
     */
    private val itemInfoViewModel = DeliverItemInfoView.ViewModel(null, null, null)
    /**
     * Passed to `TakePhotoFragment` so earlier shots reappear there; each result from that screen
     * replaces the whole list rather than appending to it.
     */
    private val imageUrls = ArrayList<String>()

    companion object Factory {
        fun newInstance(taskId: String, onPrintCallBack: () -> Unit): DeliverySignBackFragment {
            val fragment = DeliverySignBackFragment().apply {
                arguments = Bundle().apply {
                    putString("arg_task_id_key", taskId)
                }
            }
            fragment.onCollectSuccess = onPrintCallBack
            return fragment
        }
    }

    /**
     * Falls back to an empty string when there are no arguments or the key is absent, and that
     * value is still sent to both tasks.
     */
    private val taskId: String
        get() = arguments?.getString("arg_task_id_key") ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_sign_back, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // `initView` runs first so the view model's callbacks are set before `bindItemInfoView`
        // hands the model to the view.
        loadCollectTaskDetail()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            onBackClick(it)
        }
        itemInfoViewModel.watchWaybillIdCallBack = {
            if ((itemInfoViewModel.taskDetailModel?.sfWaybills?.size ?: 0) > 1) {
                val waybills = itemInfoViewModel.taskDetailModel?.sfWaybills ?: arrayListOf()
                OrderDialogHelp.showWaybillNumbers(waybills, context)
            }
        }

        itemInfoViewModel.watchCargoInfoCallBack = {
            if (itemInfoViewModel.taskDetailModel?.commodities != null) {
                start(CommodityDetailFragment.newInstance(itemInfoViewModel.taskDetailModel?.commodities))
            }
        }

        requireView().findViewById<TextView>(ViewIds.takePhotoTv).setOnClickListener {
            onTakePhotoClick(it)
        }
    }

    /**
     * 拍照点击
     */
    private fun onTakePhotoClick(view: View) {
        StatLogger.logStat(context!!, "cllctreceiptdetailpg.photobt click \u7b7e\u56de\u5355\u6536\u4ef6\u8be6\u60c5\u9875-\u62cd\u7167\u4e0a\u4f20\u6309\u94ae\u70b9\u51fb")
        // `isForce` marks the photo as required, and it defaults to false when no detail is
        // loaded.
        val isForce = itemInfoViewModel.taskDetailModel?.isCollectTaskPhoto ?: false
        // Before the detail loads, a tap logs the stat but opens nothing.
        if (itemInfoViewModel.taskDetailModel == null) {
            return
        }
        start(TakePhotoFragment.newInstance(imageUrls, TakePhotoFragment.ConfirmType.SIGNBACK,
                isNeedShotTip = isForce, onScanSuccess = { imgs ->
            imageUrls.clear()
            imageUrls.addAll(imgs)
            if (imageUrls.size <= 0 && isForce) {
                ToastFacade.showInfo(getString(R.string.please_add_a_picture_for_receipt))
                return@newInstance
            }
            submitSignImages(imageUrls)
        }))
    }

    private fun submitSignImages(imgs: ArrayList<String>) {
        showLoadingDialog()
        // Only the image list is filled in; the other model field and the last two `Param` values
        // are left null or empty.
        val signInImgsModel = DeliverySignInImgsModel(null, imgs)
        val signInImgsString = Gson().toJson(signInImgsModel)
        MultiThreadManager.with(this).execute(DeliverTask.Param(
                taskId,
                signInImgsString,
                "",
                ""), DeliverTask::class.java) {
            dismissLoadingDialog()
            when (it.extStatus()) {
                is ApiResult.Success<*> -> {
                    ToastFacade.showInfo(getString(R.string.collect_success))
                    pop()
                    onCollectSuccess?.invoke()
                }
                is ApiResult.Failure<*> -> {
                    // The shown message is the response's `errmsg`, or the network error string
                    // when the response or `errmsg` is null.
                    val result = it.response as MotherResultModel<Boolean>?
                    val errorText = result?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showInfo(errorText)
                }
            }
        }
    }

    private fun onBackClick(view: View) {
        pop()
    }

    private fun loadCollectTaskDetail() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(GetCollectTaskDetailTask.Param(taskId), GetCollectTaskDetailTask::class.java) {
            dismissLoadingDialog()
            when (it.extStatus()) {
                is ApiResult.Success<*> -> {
                    val result = it.response as MotherResultModel<CollectTaskDetailModel>?
                    itemInfoViewModel.taskDetailModel = result?.data
                    bindItemInfoView()
                }

                is ApiResult.Failure<*> -> {
                    val result = it.response as MotherResultModel<CollectTaskDetailModel>?
                    val errorText = result?.errmsg ?: getString(R.string.network_link_error)
                    ToastFacade.showInfo(errorText)
                }
            }
        }
    }

    private fun bindItemInfoView() {
        // Binding is done by assigning the shared model to the view's `viewModel`, so later
        // changes to `taskDetailModel` need a fresh assignment to be shown.
        requireView().findViewById<DeliverItemInfoView>(ViewIds.itemExpressInfo).viewModel = itemInfoViewModel
    }
}
