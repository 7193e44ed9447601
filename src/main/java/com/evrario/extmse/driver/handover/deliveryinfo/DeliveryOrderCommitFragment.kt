/*
 * Collects what a driver must do before confirming a load or unload at a stop, then submits it:
 * box scans, an optional receipt code, volume and weight edits, a SKU check, abnormal reports and
 * receipt tickets. Inputs arrive as JSON arguments from newInstance and as a DeliveryOption given
 * through updateDeliveryOption, which bindOption turns into labels, visible rows and a fresh box
 * set. Other pages write results back through public properties such as boxCodeSet, abnormalList,
 * the checkSku fields and modifiedOrders; their setters redraw views only once the view exists.
 * commit checks scans and the receipt code, then runs either a single DeliveryTask or a
 * BatchDeliveryTask on MultiThreadManager and reacts with events, toasts, dialogs or popping the
 * parent.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.extensions.height
import app.extensions.sf
import com.google.gson.Gson
import com.evrario.extmse.driver.boxcode.BoxCodeScanFragment
import com.evrario.extmse.driver.handover.DeliveryTask
import com.evrario.extmse.driver.handover.abnormal.AbnormalEditFragment
import com.evrario.extmse.driver.handover.checksku.CheckSkuFragment
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.Distribution
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.OrderVolumeWeightModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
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
import com.evrario.extmse.driver.base.getStatusBarHeight
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.BatchDeliveryTask
import com.evrario.extmse.driver.handover.receipt.AddReceiptSignFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurStationParams
import com.evrario.extmse.driver.model.AbnormalItemModel
import com.evrario.extmse.driver.model.CheckSkuModel
import com.evrario.extmse.driver.model.CurTaskDetailModel
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import kotlinx.android.synthetic.main.fragment_delivery_order_commit.*
import app.toast.ToastFacade

/**
 * Every navigation from here (start, image preview) casts parentFragment to BaseFragment, so it
 * must be hosted inside a BaseFragment or those clicks throw a ClassCastException; only the pop
 * paths use a safe cast and simply do nothing otherwise.
 */
class DeliveryOrderCommitFragment : BaseFragment() {

    /**
     * The task detail comes in as JSON from the pager; the option is handed in by the pager too and
     * replaced by updateDeliveryOption when a push changes it.
     */
    var curTaskDetailModel: CurTaskDetailModel? = null
        /**
         * Only this class writes the detail, from the argument JSON in onViewCreated or in
         * updateDeliveryOption; taskDetail is the read-only view the nested listeners use.
         */
        private set
    val taskDetail: CurTaskDetailModel?
        get() = curTaskDetailModel

    /**
     * While this is null, bindOption returns early, loadType falls back to LoadType.load and every
     * order-derived list is empty.
     */
    var deliveryOption: DeliveryOption? = null

    private val stationAddress: String?
        get() = arguments?.getString("station_address")

    private fun getOrderInfoList(): List<OrderInfoModel> {
        // A missing option yields an empty list, so the ids and receipt list built from it are
        // empty too.
        return deliveryOption?.optionOrderList ?: listOf()
    }

    /**
     * Keeps one entry per order: a null orderId becomes an empty string instead of being dropped,
     * so orders with ids "A" and null give ["A", ""].
     */
    private fun getWaybillIds(): List<String> {
        return getOrderInfoList().map { it.orderId ?: "" }
    }

    /**
     * joinToString with no separator argument uses ", ", so ["A", "B"] becomes "A, B"; it only
     * feeds the waybill_id field of the receipt stat log.
     */
    private fun joinWaybillIds(): String {
        return getWaybillIds().joinToString { i -> i }
    }

    /**
     * Parses the argument again on every call instead of caching it; a missing argument, malformed
     * JSON and a JSON null all end as an empty list, so callers never get null.
     */
    private fun getWaybillInfoList(): List<WaybillInfoParams> {
        return try {
            Gson().fromJson<ArrayList<WaybillInfoParams>>(arguments?.getString("waybill_info_list_json"), WaybillInfoListToken().type)
        } catch (e: Exception) {
            null
        } ?: listOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_order_commit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Parsed before bindOption runs so the SKU row check there already sees the detail; absent
        // or bad JSON leaves it null, which hides the SKU row.
        curTaskDetailModel = try {
            Gson().fromJson(arguments?.getString("task_detail_json"), CurTaskDetailModel::class.java)
        } catch (e: Exception) {
            null
        }
        initClickListener()
        bindOption()
    }

    private fun initClickListener() {
        tvAddReceipt.setOnClickListener(AddReceiptClickListener(this))
        // Does nothing until bindOption has built a box set; the scan page receives the current
        // set and this page's load type value.
        btnScanTv.setOnClickListener {
            boxCodeSet?.let { (parentFragment as BaseFragment).start(BoxCodeScanFragment.create(it, false, loadType.value)) }
        }
        scanTotally.setOnClickListener {
            // The question reuses the one-click label set in bindOption, so it reads as load or
            // unload to match; confirm goes to ScanSuccessDialogListener, cancel only dismisses.
            DialogHelper.createPicker(activity as AppCompatActivity).apply {
                setMessage(getString(R.string.confirm_space) + scanTotally.text + "?")
                enableCenterContent()
                addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Default, DismissDialogAction))
                addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default, ScanSuccessDialogListener(this@DeliveryOrderCommitFragment)))
            }.build().showDialog()
        }
        // Hands the modify page the waybill ids joined with a bare "," (unlike joinWaybillIds),
        // the modifiedOrders list itself and a ModifiedOrdersRefresher bound to this page.
        tvModifyVolumeWeight.setOnClickListener {
            (parentFragment as BaseFragment).start(ModifyOrderInfoFragment.getInstance(getWaybillInfoList().joinToString(",") { it.waybill_id },
                    modifiedOrders, ModifiedOrdersRefresher(this)))
        }
        haveModifiedTv.setOnClickListener(ExpandToggleListener(haveModifiedTv, this))
        // Passes the parsed waybill list re-serialised to JSON, the from_page argument, the load
        // type and the earlier SKU result as JSON, or null when no check has run yet.
        btnCheckSkuTv.setOnClickListener {
            (parentFragment as BaseFragment).start(CheckSkuFragment.newInstance(Gson().toJson(getWaybillInfoList()), arguments?.getString("from_page"),
                    loadType.value, checkSkuList?.let { Gson().toJson(it) }).apply { resultCallback = CheckSkuResultHandler(this@DeliveryOrderCommitFragment) })
        }
        // The confirm button gets the expected code from the option's actions, or "" when there is
        // none; the row holding this button is shown only when that code is non-empty.
        btnCheckCodesTv.setOnClickListener {
            InputConfirmDialog.FragmentBuilder(requireActivity()).apply {
                setTitle(getString(R.string.fill_in_the_receipt_code))
                addButton(ButtonInputWrapper(getString(R.string.app_business_cancel), ButtonStatus.Default, DismissDialogListener))
                addButton(ButtonInputWrapper(getString(R.string.confirm), ButtonStatus.Default,
                        CheckReceiptCodeListener(deliveryOption?.optionActions?.signForCode ?: "", this@DeliveryOrderCommitFragment)))
            }.build().showDialogSafely()
        }
        abnormalDisplayView.addEditClickListener = AbnormalEditClickListener(this)
        abnormalDisplayView.previewCLickListener = AbnormalPicPreviewClickListener(this)
        // All submission starts from this click; commit runs its own checks before any request is
        // made.
        handoverCommitCl.setOnClickListener { commit() }
    }

    /**
     * With no option yet, labels and request fields read as loading.
     */
    private val loadType: LoadType
        get() = deliveryOption?.optionLoadType ?: LoadType.load

    /** Box codes to scan, receipt code, volume/weight and SKU check as the option asks. */
    private fun bindOption() {
        // Without an option nothing is bound and the views keep their layout defaults until
        // updateDeliveryOption supplies one.
        val option = deliveryOption ?: return
        val load = loadType == LoadType.load
        btnScanTv.text = getString(if (load) R.string.scan_to_load else R.string.scan_to_unload)
        scanTotally.text = getString(if (load) R.string.one_click_load else R.string.one_click_unload)
        handoverCommitTv.text = getString(R.string.confirm_space) + getString(if (load) R.string.load else R.string.unload)
        // Flattens every order's deliveryList into one list, e.g. orders with 2 and 3 boxes give 5
        // entries; assigning through the setter replaces any set held before and refreshes the
        // scan count text.
        boxCodeSet = BoxCodeSet(ArrayList(getOrderInfoList().flatMap { it.deliveryList ?: arrayListOf() }))
        // Null actions and a null or empty signForCode all hide the receipt-code row.
        checkCodesCl.isVisible = !option.optionActions?.signForCode.isNullOrEmpty()
        lLModifyVolumeWeight.isVisible = option.optionActions?.canModifyVolumeWeight == true
        // Compared with the string "1", so any other value, or a null detail, hides the SKU row.
        checkSkuCl.isVisible = curTaskDetailModel?.isShowSkuInfo == "1"
        // Draws abnormal items parsed earlier, e.g. from an abnormalList set before the view
        // existed.
        abnormalDisplayView.updateList(false, abnormalItems)
        ModifiedOrdersRefresher(this).invoke(arrayListOf())
    }

    /** Whether the pushed option holds other orders or boxes than this page shows. */
    fun hasOrderChanged(option: DeliveryOption): Boolean = option.optionLoadType != deliveryOption?.optionLoadType ||
            option.optionOrderList.orEmpty().flatMap { it.deliveryList.orEmpty() }.toSet() != getOrderInfoList().flatMap { it.deliveryList.orEmpty() }.toSet()

    /**
     * Both are stored before rebinding; if the view is not created yet, bindOption in
     * onViewCreated picks the option up later, but the detail is then overwritten by the parsed
     * argument JSON there.
     */
    fun updateDeliveryOption(option: DeliveryOption, detail: CurTaskDetailModel) {
        deliveryOption = option
        curTaskDetailModel = detail
        if (view != null) bindOption()
    }

    /** The scan state of this page's boxes; the scan screen hands a new one back through event 5000. */
    var boxCodeSet: BoxCodeSet? = null
        set(value) {
            // Stored first so updateBoxCodeSet's identity check sees the same instance and does
            // not assign again; a null value or a missing view skips the text update.
            field = value
            if (value != null && view != null) updateBoxCodeSet(value)
        }

    fun updateBoxCodeSet(set: BoxCodeSet) {
        // A new set passed here goes through the setter, which calls back into this method once;
        // on that nested call the set is already stored, e.g. boxCodeSet = X leads to
        // updateBoxCodeSet(X) where X === X, so no second assignment happens.
        if (boxCodeSet !== set) boxCodeSet = set
        // The remainder is total minus locally scanned, e.g. 5 to scan with 3 scanned shows 3
        // scanned and 2 left.
        scanCountTv.text = getString(R.string.yisao) + set.getLocalAlreadyScannedCount() + getString(R.string.order_unit) + ", " +
                getString(R.string.left) + (set.getTotalNeedScanAndCommitCount() - set.getLocalAlreadyScannedCount()) + getString(R.string.order_unit)
    }

    /**
     * Parsed form of abnormalList, kept non-null so the display view and the edit page always get
     * a list.
     */
    private var abnormalItems = arrayListOf<AbnormalItemModel>()

    /** The abnormal report as JSON, from the abnormal page (event 800). */
    var abnormalList: String? = null
        set(value) {
            field = value
            // Bad JSON, a null value or a JSON null all reset to an empty list rather than keeping
            // the previous items.
            abnormalItems = try {
                Gson().fromJson<ArrayList<AbnormalItemModel>>(value, AbnormalItemListToken().type)
            } catch (e: Exception) {
                null
            } ?: arrayListOf()
            // Before the view exists only the parsed list is kept; bindOption draws it later.
            if (view != null) abnormalDisplayView.updateList(false, abnormalItems)
        }

    /**
     * The edit page gets a copy of the order list but the abnormal item list itself.
     */
    fun abnormalEditClickListener() {
        (parentFragment as BaseFragment).start(AbnormalEditFragment.newInstance(ArrayList(getOrderInfoList()), abnormalItems))
    }

    fun abnormalPicPreviewClickListener(index: Int, picList: ArrayList<String>) {
        // Wraps each picture string as a URL SealedUri and opens the preview over the activity
        // content view at the tapped index, offset by the status bar height.
        ImagePicker.showPreviewInFragment(parentFragment as BaseFragment, android.R.id.content, index,
                ArrayList(picList.map { SealedUri.Url(it) }), requireContext().getStatusBarHeight())
    }

    /**
     * A null list means no SKU check has run: refreshAfterCheckSku shows blank text and the check
     * page gets no prior JSON.
     */
    var checkSkuList: ArrayList<CheckSkuModel>? = null
    var checkSkuNum: String? = null
    /**
     * Sent as sku_list on a single delivery and as the last batch parameter; null is sent as "".
     */
    var checkSkuResultJson: String? = null

    fun refreshAfterCheckSku() {
        // After a check with checkSkuNum "4" the line is checked_sku_count filled with "4"; a list
        // with a null count shows "0".
        checkSkuStatusTv.text = if (checkSkuList == null) "" else getString(R.string.checked_sku_count, checkSkuNum ?: "0")
    }

    /**
     * The same instance goes to ModifyOrderInfoFragment.getInstance and is read by both submit
     * paths, which send "" when it is empty and its JSON otherwise.
     */
    val modifiedOrders = arrayListOf<OrderVolumeWeightModel>()

    fun getOrderVolumeWeightList(): List<OrderVolumeWeightModel> = modifiedOrders

    fun addModifiedOrderView(container: LinearLayout, model: OrderVolumeWeightModel, index: Int) {
        container.addView(TextView(context).apply {
            // Null id, weight or volume print as empty text; GONE rows from index 3 on take no
            // space, so the collapsed list stays three lines tall.
            text = getString(R.string.order_volume_weight_line, model.order_id ?: "", model.weight ?: "", model.volume ?: "")
            // only the first three stay shown until the list is expanded
            visibility = if (index < 3) View.VISIBLE else View.GONE
        })
    }

    fun updateModifiedOrdersView() {
        // With 5 modified orders the text carries 5 and the tip shows because 5 > 3; with 3 or
        // fewer the tip is INVISIBLE and still keeps its space.
        haveModifiedTv.text = getString(R.string.expand) + getString(R.string.total) + modifiedOrders.size + getString(R.string.order_in_total)
        tipControlTv.visibility = if (modifiedOrders.size > 3) View.VISIBLE else View.INVISIBLE
    }

    private fun commit() {
        // Copied to a local so the null check and the count read use the same instance.
        val set = boxCodeSet
        // Any distribution other than Batch, including a missing option, needs at least one
        // scanned box; a null set or zero scanned stops here with a toast, though not every box
        // has to be scanned.
        if (deliveryOption?.optionActions?.distribution != Distribution.Batch && (set == null || set.getLocalAlreadyScannedCount() == 0)) {
            ToastFacade.showInfo(getString(R.string.please_commit_after_all_scanned))
            return
        }
        // While the receipt-code row is shown, commit waits until checkCodesTv is visible; that
        // view's text is what submitDelivery sends as the code.
        if (checkCodesCl.isVisible && !checkCodesTv.isVisible) {
            ToastFacade.showInfo(getString(R.string.fill_in_the_receipt_code))
            return
        }
        // The delivery_type argument picks the path; a batch submit from here is always a final
        // upload with empty receiver and signature values.
        if (arguments?.getSerializable("delivery_type") == DeliveryType.batch) {
            submitBatchDelivery("", "", "", true, "", "")
        } else {
            submitDelivery()
        }
    }

    /**
     * Collects ticket URLs from every DeliveryTicketView child in display order, e.g. tickets [a,
     * b] and [c] give "a,b,c"; other child views are skipped.
     */
    private fun signInImages(): String = (0 until deliveryTicketLl.childCount).map { deliveryTicketLl.getChildAt(it) }
            .filterIsInstance<DeliveryTicketView>().flatMap { it.ticketsUrlList }.joinToString(",")

    /**
     * An empty commit list is sent as "" rather than "[]".
     */
    private fun exceptionInfo(): String = abnormalDisplayView.buildCommitList().let { if (it.isEmpty()) "" else Gson().toJson(it) }

    /**
     * Positional arguments must follow BatchDeliveryTask.Params' order: final flag as "1" or "0",
     * waybill JSON, load type, ticket URLs, abnormal JSON, scanned codes ("[]" with no set),
     * modified orders or "", SKU result or "".
     */
    private fun batchParams(isFinalUpload: Boolean) = BatchDeliveryTask.Params(if (isFinalUpload) "1" else "0", Gson().toJson(getWaybillInfoList()),
            loadType.value, signInImages(), exceptionInfo(), Gson().toJson(boxCodeSet?.getScannedCodes() ?: arrayListOf<Any>()),
            if (modifiedOrders.isEmpty()) "" else Gson().toJson(modifiedOrders), checkSkuResultJson ?: "")

    /**
     * Normal delivery of the one waybill: /driver/deliver. The current task then reloads its stop (303): a finished stop
     * closes the pager (601), boxes left come back as the stop's new options (602).
     */
    private fun submitDelivery() {
        // Only the first waybill is delivered; with none the method returns before the loading
        // dialog is shown.
        val waybill = getWaybillInfoList().firstOrNull() ?: return
        showLoadingDialog()
        MultiThreadManager.with(this).execute(DeliveryTask.Params(waybill.waybill_id, waybill.waybill_sort, loadType.value, signInImages(), exceptionInfo(),
                Gson().toJson(boxCodeSet?.getScannedCodes() ?: arrayListOf<Any>()), checkCodesTv.text?.toString(),
                if (modifiedOrders.isEmpty()) "" else Gson().toJson(modifiedOrders), curTaskDetailModel?.waybillRemark ?: "",
                sku_list = checkSkuResultJson ?: ""), DeliveryTask::class.java) { task ->
            dismissLoadingDialog()
            val result = task.toExtStatus()
            // A failure only shows the server message and returns, so no events fire and the page
            // stays for another try.
            if (result is ApiResult.Failure) {
                ToastFacade.showWarning(result.errMsg)
                return@execute
            }
            // 405 is posted before the 303 reload request carrying this waybill's id and sort.
            EventPoster.postEvent(405)
            ToastFacade.showWarning(getString(R.string.submit_successfully))
            EventPoster.postData(303, "", CurStationParams(waybill.waybill_id, waybill.waybill_sort.toInt()))
        }
    }


    /**
     * 添加签收单监听器
     */
    private class AddReceiptClickListener(
            private val fragment: DeliveryOrderCommitFragment,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // context!! throws if the fragment is detached when the click arrives.
            StatLogger.logStat(fragment.context!!,
                    "currenttaskpg.signaturebt click 任务详情，添加签收单按钮点击",
                    UatuExtraInfoModel(waybill_id = fragment.joinWaybillIds()))

            val receiptList =
                fragment.getOrderInfoList().map { OrderModel(it.orderId ?: "", it.subOrderId ?: "", customer_order_code = it.customerOrderCode ?: "") }
            (fragment.parentFragment as BaseFragment).start(
                    AddReceiptSignFragment.newInstance(
                            AddReceiptSignFragment.ReceiptOriginType.DELIVERY,
                            fragment.deliveryOption?.optionActions,
                            fragment.taskDetail,
                            fragment.stationAddress ?: "",
                            receiptList,
                            confirmCallback = AddReceiptListener(fragment)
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
            ticketView.setBackgroundColor(Color.parseColor("#f8f8f8"))
            ticketView.setPadding(0, dp2pxApp(15f), 0, dp2pxApp(15f))
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            ticketView.bindData(receiptList, sign_code, picUrlList, true)
            fragment.deliveryTicketLl.addView(ticketView, params)
            if (fragment.taskDetail?.isRelatedOrderEnable() == true) {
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
            if (fragment.taskDetail?.isRelatedOrderEnable() == true) {
                fragment.tvAddReceipt.visibility = View.VISIBLE
            }
        }
    }

    private class ImageClickCallback(private val ticketView: DeliveryTicketView, private val fragment: DeliveryOrderCommitFragment): (String, ArrayList<String>) -> Unit {
        override fun invoke(url: String, picUrlList: ArrayList<String>) {
            val currentIndex = picUrlList.indexOf(url).let { if (it == -1) 0 else it }
            val urlList = arrayListOf<SealedUri>().apply {
                picUrlList.forEach { add(SealedUri.Url(it)) }
            }
            ImagePicker.showPreviewInFragment(fragment.parentFragment as BaseFragment, android.R.id.content, currentIndex, urlList, ticketView.context!!.getStatusBarHeight())
        }
    }

    /**
     * 提交.
     */
    private fun submitBatchDelivery(receiveMobile: String, receiver: String, receiverIdentityCode: String,
                                    isFinalUpload: Boolean, signatureUrl: String, signatureCode: String) {
        // The receiver and signature values are not part of the request; they only ride along in
        // the callback so a retry can pass them again.
        showLoadingDialog()
        MultiThreadManager.with(this).execute(batchParams(isFinalUpload), BatchDeliveryTask::class.java,
                BatchDeliveryCallback(this, receiveMobile, receiver, receiverIdentityCode, signatureUrl, signatureCode))
    }


    /**
     * Holds the submit arguments so the retry dialog can repeat the same call.
     */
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
            // Dismissed before branching so every outcome, including each error dialog, starts
            // without the loading dialog.
            fragment.dismissLoadingDialog()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    EventPoster.postEvent(405)
                    val responseModel = task.response
                    // Only an empty or missing data list counts as full success. Any returned
                    // entries are shown in the result dialog instead, and the page is popped when
                    // that dialog is dismissed.
                    if (responseModel?.data.isNullOrEmpty()) {
                        // Full success toasts, posts 700 and pops the parent when it is a
                        // BaseFragment.
                        ToastFacade.showWarning(fragment.getString(R.string.submit_successfully))
                        EventPoster.postEvent(700)
                        (fragment.parentFragment as? BaseFragment)?.pop()
                        return
                    }
                    // Groups waybill ids by message, e.g. [(m1, w1), (m1, w2), (null, w3)] becomes
                    // {m1: [w1, w2], "": [w3]}; the !! cannot fail because the empty case returned
                    // above.
                    val dataMap = task.response!!.data!!.groupBy({ it.message ?: "" }, { it.waybillId ?: "" })

                    val dialog = BatchDeliveryResultDialog(fragment.activity as FragmentActivity, dataMap)
                    // However the result dialog is closed, PopOnDismissListener posts 700 and pops
                    // the parent, the same as a full success.
                    dialog.setOnDismissListener(PopOnDismissListener(fragment))
                    dialog.show()
                }
                is ApiResult.Failure -> {
                    // Branches on errno; any other value, or a missing response, falls to the last
                    // branch with errmsg or a network-problem text.
                    when(task.response?.errno) {
                        510002 -> {
                            ToastFacade.showWarning(task.response?.errmsg ?: fragment.getString(R.string.no_receipt_task))
                            // After the toast the empty-state overlay covers the page instead of
                            // popping it.
                            fragment.showEmptyState()
                        }
                        510001 -> {
                            // Shows errmsg with one button that only dismisses the dialog; the
                            // page stays as it is.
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
                        500001 -> {
                            // Confirm resubmits through RetryOnClickListener with the same
                            // receiver and signature values; cancel only dismisses.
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
            // A retry always sends "0" as the final flag, unlike the first submit from commit,
            // which sends "1".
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
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss would throw
            // after the activity has saved its state.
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
    private object DismissInputDialogAction : (InputConfirmDialog, String?) -> Unit {
        override fun invoke(inputDialogFragment: InputConfirmDialog, text: String?) {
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
         * Sized to this fragment's current view height so the overlay covers the whole page.
         */
        fl_pop_out_container.sf().height(requireView().height.toFloat())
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
        /**
         * Same event and pop as a full batch success, so a partial result ends on the same screen.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            EventPoster.postEvent(700)
            (fragment.parentFragment as? BaseFragment)?.pop()
        }
    }

    companion object {
        fun newInstance(deliveryType: DeliveryType, waybillInfoListJson: String?, taskDetailJson: String?, stationAddress: String?, fromPage: String?,
                        deliveryOptionType: String?): DeliveryOrderCommitFragment = DeliveryOrderCommitFragment().apply {
            // Values live only in the arguments bundle; the getters and onViewCreated read and
            // parse them again on each use.
            arguments = Bundle().apply {
                putSerializable("delivery_type", deliveryType)
                putString("waybill_info_list_json", waybillInfoListJson)
                putString("task_detail_json", taskDetailJson)
                putString("station_address", stationAddress)
                putString("from_page", fromPage)
                putString("delivery_option_type", deliveryOptionType)
            }
        }
    }
}
