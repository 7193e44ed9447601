package com.evrario.extmse.driver.handover.deliveryinfo

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.BatchDeliveryTask
import com.evrario.extmse.driver.handover.receipt.AddReceiptSignFragment
import com.evrario.extmse.driver.model.AbnormalItemModel
import com.evrario.extmse.driver.model.CheckSkuModel
import com.evrario.extmse.driver.model.CurTaskDetailModel
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.ImagePreviewHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.fragment.InputAutoConfirmDialogFragment
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import kotlinx.android.synthetic.main.fragment_delivery_order_commit.*
import app.toast.ToastFacade

class DeliveryOrderCommitFragment : BaseFragment() {

    /**
     * These getters read the arguments bundle on every access and never cache the result.
     */
    val taskDetail: CurTaskDetailModel?
        get() = arguments?.getSerializable("taskDetail") as CurTaskDetailModel?

    val deliveryOption: DeliveryOption?
        get() = arguments?.getSerializable("DeliveryOption") as DeliveryOption?

    private val stationAddress: String?
        get() {
            return taskDetail?.let {
                // Task type 102 uses originAddress and every other type uses startAddress. With no
                // taskDetail the result is null, and the caller passes "".
                if (it.taskType == 102) it.originAddress else it.startAddress
            }
        }

    private fun getOrderInfoList(): List<OrderInfoModel> {
        // A missing argument yields an empty list, so the ids, waybill params and receipt list
        // built from it are empty too.
        return arguments?.getSerializable("deliveryOrderInfos") as List<OrderInfoModel>? ?: listOf()
    }

    private fun getWaybillIds(): List<String> {
        // A null orderId becomes "" rather than being dropped. This keeps the list the same length
        // and order as the order info list.
        return getOrderInfoList().map { it.orderId ?: "" }
    }

    private fun joinWaybillIds(): String {
        // Uses the default ", " separator, so ["A", "B"] becomes "A, B" for the stat log.
        return getWaybillIds().joinToString { i -> i }
    }

    private fun getWaybillInfoList(): List<WaybillInfoParams> {
        return getOrderInfoList().map {
            WaybillInfoParams(it.orderId ?: "", it.subOrderId ?: "", it.consignorAddressCode ?: "")
        }
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_delivery_order_commit
    }

    override fun onFragmentReady() {
        super.onFragmentReady()
        initClickListener()
    }

    private fun initClickListener() {
        tvAddReceipt.setOnClickListener(AddReceiptClickListener(this))
    }

    /**
     * 添加签收单监听器
     */
    private class AddReceiptClickListener(
            private val fragment: DeliveryOrderCommitFragment,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            StatLogger.logStat(fragment.context!!,
                    "currenttaskpg.signaturebt click 任务详情，添加签收单按钮点击",
                    UatuExtraInfoModel(waybillIds = fragment.joinWaybillIds()))

            val receiptList =
                fragment.getOrderInfoList().map { OrderModel(it.orderId ?: "", it.subOrderId ?: "", customerOrderCode = it.customerOrderCode ?: "") }
            (fragment.parentFragment as BaseFragment).start(
                    AddReceiptSignFragment.newInstance(
                            AddReceiptSignFragment.ReceiptOriginType.DELIVERY,
                            fragment.deliveryOption?.optionActions,
                            fragment.taskDetail,
                            fragment.stationAddress ?: "",
                            receiptList,
                            onSubmitSuccess = ReceiptListCallback(fragment)
                    )
            )
        }
    }

    /**
     * 回执单列表回调.
     */
    private class ReceiptListCallback(
            private val fragment: DeliveryOrderCommitFragment,
    ) : (List<OrderModel>, List<String>?, List<SignatureData>?) -> Unit {
        override fun invoke(receiptList: List<OrderModel>, picUrlList: List<String>?, sign_code: List<SignatureData>?) {
            addReceiptView(receiptList, picUrlList, sign_code)
        }

        private fun addReceiptView(receiptList: List<OrderModel>, picUrlList: List<String>?, sign_code: List<SignatureData>?) {
            val ticketView = DeliveryTicketView(fragment.context!!).apply {
                this.deleteClickListener = DeleteReceiptCallback(fragment)
                this.urlImageClickListener = ImageClickCallback(this, fragment)
            }
            // Each receipt view gets a grey background and 15dp of vertical padding.
            ticketView.setBackgroundColor(Color.parseColor("#f8f8f8"))
            ticketView.setPadding(0, DensityUtils.dp2pxApp(15f), 0, DensityUtils.dp2pxApp(15f))
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            ticketView.bindData(receiptList, sign_code, picUrlList, true)
            fragment.deliveryTicketLl.addView(ticketView, params)
            // When related orders are enabled, only one receipt view is allowed at a time.
            // INVISIBLE keeps the button's layout space, and deleting the view shows it again.
            if (fragment.taskDetail?.isRelatedOrderEnable == true) {
                fragment.tvAddReceipt.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 签收单删除回调.
     */
    private class DeleteReceiptCallback(private val fragment: DeliveryOrderCommitFragment) : (DeliveryTicketView) -> Unit {
        override fun invoke(deliveryTicketView: DeliveryTicketView) {
            fragment.deliveryTicketLl.removeView(deliveryTicketView)
            // This restores the add button hidden in addReceiptView, but only for related-order
            // tasks.
            if (fragment.taskDetail?.isRelatedOrderEnable == true) {
                fragment.tvAddReceipt.visibility = View.VISIBLE
            }
        }
    }

    private class ImageClickCallback(private val ticketView: DeliveryTicketView, private val fragment: DeliveryOrderCommitFragment): (String, ArrayList<String>) -> Unit {
        override fun invoke(url: String, picUrlList: ArrayList<String>) {
            // If the tapped url is not in the list, indexOf gives -1. The preview then opens at
            // the first image instead.
            val currentIndex = picUrlList.indexOf(url).let { if (it == -1) 0 else it }
            val urlList = mutableListOf<SealedUri>().apply {
                picUrlList.forEach { add(SealedUri.Url(it)) }
            }
            // The preview is opened through the parent fragment, so the same BaseFragment parent
            // is required here.
            ImagePicker.showPreviewInFragment(fragment.parentFragment as BaseFragment, android.R.id.content, currentIndex, urlList, ImagePreviewHelper.create(ticketView.context!!))
        }
    }

    /**
     * 提交.
     */
    private fun submitBatchDelivery(receiveMobile: String, receiver: String, receiverIdentityCode: String,
                                    isFinalUpload: Boolean, signatureUrl: String, signatureCode: String) {
        showLoadingDialog()
        // Both lists are rebuilt from the arguments on each submit, including retries.
        ExtMseApi.instance.submitBatchDelivery(getWaybillInfoList(), getWaybillIds(), receiveMobile, receiver, receiverIdentityCode, isFinalUpload,
                BatchDeliveryCallback(this, receiveMobile, receiver, receiverIdentityCode, signatureUrl, signatureCode))
    }


    private class BatchDeliveryCallback(
            private val fragment: DeliveryOrderCommitFragment,
            private val receiveMobile: String,
            private val receiver: String,
            private val receiverIdentityCode: String,
            private val signatureUrl: String,
            private val signatureCode: String): (BatchDeliveryTask) -> Unit {
        override fun invoke(task: BatchDeliveryTask) {
            onBatchDeliveryResult(task)
        }

        private fun onBatchDeliveryResult(task: BatchDeliveryTask) {
            // The loading dialog is closed before branching, so every result path hides it.
            fragment.dismissLoadingDialog()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    // Event 405 is posted on every success, including when some waybills come back
                    // in data.
                    EventPoster.postEvent(405)
                    val responseModel = task.response
                    // Only a present but empty data list counts as full success. Any returned
                    // entries are shown in the result dialog instead, and the page is popped when
                    // that dialog is dismissed.
                    if (responseModel?.data?.isEmpty() == true) {
                        ToastFacade.showWarning(fragment.getString(R.string.submit_successfully))
                        // Both success paths post 700 and then pop. Here it happens at once;
                        // otherwise PopOnDismissListener does it after the dialog closes.
                        EventPoster.postEvent(700)
                        (fragment.parentFragment as? BaseFragment)?.pop()
                        return
                    }
                    // Waybill ids are grouped under their message. For example, entries (A, "x"),
                    // (B, "x") and (C, "y") give {"x": [A, B], "y": [C]}. A null message or
                    // waybillId becomes "".
                    val dataMap = task.response!!.data!!.groupBy({ it.message ?: "" }, { it.waybillId ?: "" })

                    // The activity is cast to FragmentActivity, so the fragment must still be
                    // attached when the result arrives.
                    val dialog = BatchDeliveryResultDialog(fragment.activity as FragmentActivity, dataMap)
                    dialog.setOnDismissListener(PopOnDismissListener(fragment))
                    dialog.show()
                }
                is ApiResult.Failure -> {
                    when(task.response?.errno) {
                        // The empty-state overlay is shown over the page instead of popping.
                        510002 -> {
                            ToastFacade.showWarning(task.response?.errmsg ?: fragment.getString(R.string.no_receipt_task))
                            fragment.showEmptyState()
                        }
                        510001 -> {
                            // This shows the server message with a single button that only
                            // dismisses. The page stays open.
                            DialogHelper.createPicker(fragment.activity as AppCompatActivity).apply {
                                setMessage(task.response?.errmsg)
                                enableCenterContent()
                                addButton(
                                        ButtonMessageWrapper(
                                                fragment.getString(R.string.i_know),
                                                ButtonStatus.Default,
                                                DismissFragmentAction
                                        )
                                )
                            }.build().showDialog()
                        }
                        // This confirm dialog offers to resubmit. Confirm goes through
                        // RetryOnClickListener and cancel only dismisses.
                        500001 -> {
                            DialogUtils.createConfirmDialog(
                                    fragment.context,
                                    task.response?.errmsg ?: "",
                                    fragment.getString(R.string.confirm), R.color.app_blue,
                                    fragment.getString(R.string.app_business_cancel),
                                    RetryOnClickListener(
                                            fragment,
                                            receiveMobile,
                                            receiver,
                                            receiverIdentityCode,
                                            signatureUrl,
                                            signatureCode
                                    ),
                                    DismissOnClickListener
                            ).show()
                        }
                        else -> {
                            // Other failures show the server message, or a generic retry text when
                            // it is absent.
                            ToastFacade.showWarning(task.response?.errmsg ?: fragment.getString(R.string.network_problem_please_try_again_later))
                        }
                    }

                }
            }
        }
    }

    /**
     * 确认弹框重新提交监听器.
     */
    private class RetryOnClickListener(
            private val fragment: DeliveryOrderCommitFragment,
            private val receiveMobile: String,
            private val receiver: String,
            private val receiverIdentityCode: String,
            private val signatureUrl: String,
            private val signatureCode: String): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // The resubmission sends the same receiver details but with isFinalUpload set to
            // false. The next result comes back through a new BatchDeliveryCallback.
            fragment.submitBatchDelivery(receiveMobile, receiver, receiverIdentityCode, false, signatureUrl, signatureCode)
            dialog?.dismiss()
        }
    }

    private object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object CloseOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * 关闭对话框.
     */
    private object DismissFragmentAction : (DialogFragment) -> Unit {
        override fun invoke(dialog: DialogFragment) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * 消失回调.
     */
    private object DismissFragmentAction2 : (DialogFragment) -> Unit {
        override fun invoke(dialog: DialogFragment) {
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * 关闭输入确认对话框.
     */
    private object DismissInputDialogAction : (InputAutoConfirmDialogFragment, String?) -> Unit {
        override fun invoke(inputDialogFragment: InputAutoConfirmDialogFragment, text: String?) {
            inputDialogFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Gson 反序列化用的列表类型.
     */
    private object CheckSkuListType : TypeToken<ArrayList<CheckSkuModel>>()

    private object WaybillInfoListType : TypeToken<ArrayList<WaybillInfoParams>>()

    private object AbnormalItemListType : TypeToken<ArrayList<AbnormalItemModel>>()

    /**
     * 显示空状态页面.
     */
    private fun showEmptyState() {
        // 显示空白页
        fl_pop_out_container.isVisible = true
        /**
         * The overlay gets the fragment view's current height. requireView throws if the view is
         * already gone.
         */
        fl_pop_out_container.setHeight(requireView().height.toFloat())
        empty_state.setBgColor(R.color.bg_f9)
        empty_state.stateImage = resources.getDrawable(R.drawable.delivery_empty_tab)
        empty_state.stateTitle = getString(R.string.no_receipt_task)
        empty_state.stateTitleColor = ContextCompat.getColor(fl_pop_out_container.context, R.color.state_title_color)
        empty_state.stateSubtitle = getString(R.string.go_back_to_tasklist)
        empty_state.stateSubtitleColor = ContextCompat.getColor(fl_pop_out_container.context, R.color.app_color_9D9D9D)
        empty_state.setStateTapTitle(getString(R.string.complete))
        empty_state.setStateTapTitleColor(ContextCompat.getColor(fl_pop_out_container.context, R.color.app_color_026fe8))
    }

    /**
     * 弹框消失后返回上一页.
     */
    private class PopOnDismissListener(private val fragment: DeliveryOrderCommitFragment) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            EventPoster.postEvent(700)
            (fragment.parentFragment as? BaseFragment)?.pop()
        }
    }
}
