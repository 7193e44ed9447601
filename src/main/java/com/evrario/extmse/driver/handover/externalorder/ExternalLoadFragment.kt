/*
 * Shows the load or unload screen for an external task and submits what the driver scanned. The
 * fragment arguments carry the delivery type, the waybill list and the task detail as JSON. The
 * first cached delivery option supplies the orders, and their delivery items seed one BoxCodeSet.
 * The scan-count label, the adapter rows and the commit check all read that BoxCodeSet, so
 * setupScanButtons must create it before any click handler runs. Commit confirms first, then sends
 * the scanned external codes through DeliveryTask for the normal type or BatchDeliveryTask
 * otherwise, and reacts by posting events, showing dialogs or popping the fragment.
 */
package com.evrario.extmse.driver.handover.externalorder

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.BatchDeliveryTask
import com.evrario.extmse.driver.handover.DeliveryTask
import com.evrario.extmse.driver.handover.deliveryinfo.BatchDeliveryResultDialog
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryType
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurStationParams
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.BoxListDialog2
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.RemarkEditDialog
import com.evrario.extmse.driver.model.BatchDeliveryResultModel
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.CurTaskDetailModel
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.model.Distribution
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.model.ScanOperateOption
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.extmse.driver.boxcode.BoxCodeScanFragment
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.showMessage
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_external_load.*
import app.toast.ToastFacade
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

class ExternalLoadFragment : BaseFragment(), ToggleListener {
    /**
     * Parsed from the task_detail_json argument and null when that JSON is missing or fails to
     * parse; the remark dialog writes waybillRemark into it, and single submission sends that
     * remark.
     */
    var taskDetail: CurTaskDetailModel? = null
        private set
    /**
     * Kept as the raw string because batch submission sends it unchanged rather than
     * re-serialising waybillInfoList.
     */
    private var waybillInfoJson: String? = null
    /**
     * Single submission reads only index 0, while checkAllScanned walks every entry.
     */
    var waybillInfoList: ArrayList<WaybillInfoParams> = arrayListOf()
        private set
    /**
     * Picks the submit path in the commit handler: normal goes to submitSingleDelivery, any other
     * type goes to submitBatchDelivery.
     */
    private var deliveryType: DeliveryType = DeliveryType.normal
    //保存扫描、称重数据
    var boxCodeSet: BoxCodeSet? = null
        private set

    /**
     * Created in initView after setupScanButtons has run; its toggle callback and weight map feed
     * the commit button.
     */
    var scannedAdapter: ExternalOrderAdapter? = null
        private set
    /**
     * Holds a copy of the option's order list, so an absent option or order list leaves it empty
     * and shows the empty state.
     */
    private var orderList: ArrayList<OrderInfoModel> = arrayListOf()
    /**
     * When null, the `== LoadType.load` checks fail and the labels show unload text, while both
     * submit methods fall back to LoadType.load.
     */
    var deliveryOption: DeliveryOption? = null
        private set

    companion object {
        /**
         * The keys written here must match the ones onViewCreated reads back.
         */
        fun newInstance(deliveryType: DeliveryType, waybillInfo: String?, taskDetailJson: String?, stationAddress: String?): ExternalLoadFragment {
            val args = Bundle()
            val fragment = ExternalLoadFragment()
            args.putSerializable("delivery_type", deliveryType)
            args.putString("waybill_info_json", waybillInfo)
            args.putString("task_detail_json", taskDetailJson)
            args.putString("station_address", stationAddress)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_external_load, container, false)
    }

    /**
     * Registration happens in onViewCreated, so this instance receives events until onDestroy,
     * even while its view is gone.
     */
    override fun onDestroy() {
        EventPoster.unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        when (eventBean.type) {
            // Event 601 closes the screen unconditionally.
            601 -> {
                pop()
            }
            // The screen stays only if the message parses to a CurTaskModel with a non-null
            // detail; a null model, a null detail or a parse exception all fall through to the
            // toast and pop.
            602 -> {
                val json = eventBean.message
                try {
                    val curTaskModel = Gson().fromJson<CurTaskModel>(json, CurTaskModel::class.java)
                    if (curTaskModel?.detail != null) {
                        return
                    }
                } catch (ex: Exception) {
                    // 解析失败时按无任务详情处理
                }
                ToastFacade.showInfo(getString(R.string.the_type_of_operation_in_the_site_has_changed))
                pop()
            }
            5000 -> {
                // The unchecked cast requires event 5000 to carry a String payload.
                val json = eventBean.data as String
                try {
                    val model = Gson().fromJson<BoxCodeSet>(json, BoxCodeSet::class.java)
                    boxCodeSet = model
                } catch (ex: Exception) {
                    // A parse failure drops the previous set instead of keeping it, and the let
                    // below then skips the refresh.
                    boxCodeSet = null
                }
                boxCodeSet?.let {
                    refreshScanCount(it)
                }
            }
            else -> {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registration comes before the argument parsing so that events are already delivered by
        // the time the view is populated.
        EventPoster.register(this)
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        // A missing argument, or one of another type, falls back to the normal type.
        deliveryType = arguments?.getSerializable("delivery_type") as? DeliveryType ?: DeliveryType.normal
        taskDetail =  try {
            // Gson returns null for a null JSON string, so a missing argument also leaves
            // taskDetail null.
            Gson().fromJson(arguments?.getString("task_detail_json"), CurTaskDetailModel::class.java)
        } catch (e: Exception) {
            null
        }
        deliveryOption = DeliveryOptionHolder.instance.deliveryOptions?.firstOrNull()
        waybillInfoJson = arguments?.getString("waybill_info_json")
        waybillInfoList = try {
            Gson().fromJson(waybillInfoJson, object : TypeToken<ArrayList<WaybillInfoParams>>(){}.type)
        } catch (e: java.lang.Exception) {
            // On a parse error there is a single placeholder entry with empty id and sort, so
            // index 0 is still present for single submission.
            arrayListOf(WaybillInfoParams("", ""))
        }
        arguments?.getString("station_address")

        // The list is cleared before refilling, so the orders always mirror the current option.
        orderList.run {
            clear()
            addAll(deliveryOption?.optionOrderList ?: arrayListOf())
        }
        // initView needs orderList filled, because both the visibility switch and setupScanButtons
        // read it.
        initView()
    }

    private fun initView() {
        // setupScanButtons can still switch to the empty state afterwards when the orders hold no
        // delivery items.
        if (orderList.isEmpty()) {
            showEmptyState()
        } else {
            showScanList()
        }
        // This must run before the adapter is created. Its refreshScanCount call sees a null
        // adapter, which is why the adapter is filled separately below.
        setupScanButtons()
        setupCommitButton()
        //数据列表
        scannedRv.layoutManager = object: LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The flag tells the adapter whether the option is a load rather than an unload.
        scannedAdapter = ExternalOrderAdapter(deliveryOption?.optionLoadType == LoadType.load)
        // The adapter reports toggles through onToggled, which enables or disables the commit
        // button.
        scannedAdapter?.setListener(this@ExternalLoadFragment)
        scannedRv.adapter = scannedAdapter
        scannedAdapter?.apply {
            setData(boxCodeSet?.getScannedItems() ?: arrayListOf() )
        }
        //关闭页面
        closeIv.setOnClickListener {
            showExitDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        setupRemarkView()
    }

    /**
     * Shared by the close icon and the back press. Confirming pops the fragment; cancelling only
     * dismisses the dialog.
     */
    private fun showExitDialog() {
        val dialog = DialogUtils.createConfirmDialog(context, getString(R.string.confirm_to_exit_delivery_information_page), getString(R.string.exit), R.color.blue, getString(
            R.string.app_business_cancel
        ), { dialog, _ -> dialog.dismiss(); pop() }, { dialog, _ -> dialog.dismiss() })
        dialog.show()
    }

    /**
     * Builds the text as prefix + scanned + unit + "，" + left + remaining + unit. For example, 3
     * scanned out of 10 gives 3 and 7, each count drawn in its own colour.
     */
    private fun refreshScanCount(boxCodeSet: BoxCodeSet) {
        //更新已扫描和未扫描的数量信息显示
        val scanCount = boxCodeSet.getLocalAlreadyScannedCount()
        // Remaining is the total still needing scan and commit minus the locally scanned count;
        // with a total of 10 and 3 scanned it shows 7.
        val notScanCount = boxCodeSet.getTotalNeedScanAndCommitCount() - scanCount
        val spannable = SpannableStringBuilder(getString(R.string.yisao) + scanCount + getString(R.string.order_unit) + "，" + getString(R.string.left) + notScanCount + getString(
            R.string.order_unit
        ))
        // The span starts right after the prefix and ends after the scanned-count digits, so a
        // count of "12" colours exactly two characters.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#1D76DF")), getString(R.string.yisao).length, (getString(R.string.yisao) + scanCount).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The start offset is the length of everything before the remaining count, and the end
        // adds that count's digits. This uses the same concatenation as the text, so the offsets
        // line up.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#E12F2F")), (getString(R.string.yisao) + scanCount + getString(R.string.order_unit) + "，" + getString(R.string.left)).length, (getString(R.string.yisao) + scanCount + getString(R.string.order_unit) + "，" + getString(R.string.left) + notScanCount).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        scanCountTv.text = spannable
        // The adapter rows are rebuilt from the same set that produced the counts.
        scannedAdapter?.setData(boxCodeSet.getScannedItems())
        scannedAdapter?.weightMap?.keys?.let {
            if (scannedAdapter?.isWeightInputValid() != true) return
        }
        handoverCommitCl.run {
            if (!isEnabled) return
        }

    }

    //扫描、称重数据是否输入完成
    private fun checkAllScanned(): Boolean {
        // For the Batch distribution, a single scanned item is enough to allow commit.
        val isNotScan = deliveryOption?.optionActions?.distribution  == Distribution.Batch
        if (isNotScan) return boxCodeSet?.getLocalAlreadyScannedCount() != 0
        // For other distributions, an empty waybill list or nothing scanned blocks commit.
        if (waybillInfoList.isEmpty()) return false
        if (boxCodeSet?.getLocalAlreadyScannedCount() == 0) return false
        // Waybills with no scanned boxes are skipped; a waybill that has started scanning must be
        // finished. With A at 2 of 2 and B at 0 of 3 this returns true, but with A at 1 of 2 it
        // returns false.
        for (item in waybillInfoList) {
            if (boxCodeSet?.getScannedBoxItems(item.waybill_id).isNullOrEmpty()) {
                continue
            }
            if (!boxCodeSet?.getUnScannedBoxItems((item.waybill_id)).isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    override fun onToggled(status: Boolean) {
        // The adapter's toggle state directly sets whether the commit button is enabled.
        handoverCommitCl.run { isEnabled = status }
    }

    private fun setupCommitButton() {
        val loadType = deliveryOption?.optionLoadType

        iconBatchTv.run {
            // The batch icon is hidden only for the Normal distribution, so a missing distribution
            // still shows it.
            visibility = if (deliveryOption?.optionActions?.distribution == Distribution.Normal) View.GONE else View.VISIBLE
        }
        handoverCommitTv.text = getString(R.string.confirm_space) + getString(if (loadType ==
                LoadType.load) R.string.load else R.string.unload)
        handoverCommitCl.setOnClickListener {
            // The completeness check runs on each click, before the confirmation dialog opens.
            if (!checkAllScanned()) {
                ToastFacade.showInfo(getString(R.string.please_commit_after_all_scanned))
            } else {
                // The codes are serialised at click time, so the dialog submits the set as it was
                // when the button was pressed.
                val external = Gson().toJson(boxCodeSet?.getScannedExternalCodes())
                DialogUtils.createConfirmDialog(context, getString(R.string.confirm_space) + getString(if (loadType == LoadType.load) R.string.load else
                    R.string.unload) + "？", getString(R.string.confirm), R.color.blue, getString(
                    R.string.app_business_cancel
                ), { dialog, _ ->
                    dialog.dismiss()
                    // Batch submission starts with checkVersion set to true; the version flag is
                    // only turned off by a retry.
                    if (deliveryType == DeliveryType.normal) submitSingleDelivery(external) else submitBatchDelivery(external)
                }, { dialog, _ ->
                    dialog.dismiss()
                }).show()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun setupRemarkView() {
        // The remark row appears only for non-batch types; the edit dialog writes to both the view
        // and taskDetail, so with a null taskDetail only the view changes and single submission
        // sends "".
        if (deliveryType == DeliveryType.batch) { //批量领件不展示备注
            remarkView.visibility = View.GONE
        }
        else {
            remarkView.visibility = View.VISIBLE
            remarkView.setRemark(taskDetail?.waybillRemark)
            remarkView.onRemarkEditClick = {
                val dialog = RemarkEditDialog(context!!, "", taskDetail?.waybillRemark) { remark ->
                    remarkView.setRemark(remark)
                    taskDetail?.waybillRemark = remark
                }
                dialog.show()
            }
        }
    }

    private fun setupScanButtons() {
        // Delivery items from every order are flattened into one list, and a null list counts as
        // empty.
        val deliveryListAll = arrayListOf<BoxCodeSet.BoxCodeTaskItemModel>()
        orderList.forEach { order ->
            val deliveryList = order.deliveryList ?: arrayListOf()
            deliveryListAll.addAll(deliveryList)
        }
        // With no items, the method returns before the BoxCodeSet and the click listeners are set
        // up, and the empty state is shown.
        if (deliveryListAll.isEmpty()) {
            showEmptyState()
            return
        }
        singleTitleTv.text = getString(if (deliveryOption?.optionLoadType ==
            LoadType.load ) R.string.loading_information else R.string.unloading_information)
        btnScanTv.text = getString(if (deliveryOption?.optionLoadType ==
            LoadType.load ) R.string.scan_to_load else R.string.scan_to_unload)
        scanTotally.text = getString(if (deliveryOption?.optionLoadType ==
            LoadType.load ) R.string.one_click_load else R.string.one_click_unload)
        // The option decides which of the two scan buttons are visible; a null option leaves them
        // as the layout defines them.
        val option = taskDetail?.scanScanOperateOption
        when (option) {
            ScanOperateOption.BothScanEnable ->{
                scanTotally.isVisible = true
                btnScanTv.isVisible = true
            }
            ScanOperateOption.BothScanDisable ->{
                scanTotally.isVisible = false
                btnScanTv.isVisible = false
            }
            ScanOperateOption.NormalScanOnly ->{
                scanTotally.isVisible = false
                btnScanTv.isVisible = true
            }
            ScanOperateOption.QuickScanOnly ->{
                scanTotally.isVisible = true
                btnScanTv.isVisible = false
            }
            null -> {}
        }
        //扫描数据管理类
        boxCodeSet = BoxCodeSet(deliveryListAll)
        refreshScanCount(boxCodeSet!!)
        //扫描结果
        scanCountTv.setOnClickListener { v ->
            //弹窗展示未扫描的箱码
            val unScannedList: List<BoxCodeSet.BoxCodeTaskItemModel> = boxCodeSet!!.getUnScannedCodes()
            val itemList: ArrayList<BoxCodeSet.BoxCodeTaskItemModel> = arrayListOf()
            itemList.clear()
            itemList.addAll(unScannedList)
            if (itemList.isNotEmpty()) {
                BoxListDialog2(mActivity, getString(R.string.un_scan_sf_order), itemList).show()
            }
            UatuViewTrackingManager.trackViewOnClick(v)
        }
        btnScanTv.setOnClickListener { v ->
            StatLogger.logStat(context!!, if (deliveryOption?.optionLoadType ==
                LoadType.load ) "sf_loadpg.scanbt click 外部任务扫码装按钮点击" else "sf_uploadpg.scanbt click 外部任务扫码卸按钮点击")
            // The scan screen receives this same BoxCodeSet instance, along with the load type's
            // value or "" when no type is set.
            start(BoxCodeScanFragment.create(boxCodeSet!!, true,
                deliveryOption?.optionLoadType?.value ?: ""))
            UatuViewTrackingManager.trackViewOnClick(v)
        }
        scanTotally.setOnClickListener { v ->
            StatLogger.logStat(context!!, if (deliveryOption?.optionLoadType ==
                LoadType.load ) "sf_loadpg.easyscanbt click 外部任务一键装按钮点击" else "sf_unloadpg.easyscanbt click 外部任务一键卸按钮点击")
            showMessage(
                activity!!,
                null,
                getString(R.string.confirm_space) + scanTotally.text + getString(R.string.vehicle) + "？",
                getString(R.string.confirm_sure),
                getString(R.string.app_business_cancel),
                {
                    ToastFacade.showError(scanTotally.text.toString() + getString(R.string.x_vehicles_success))
                    // After confirmation, every code is marked scanned locally and the counts are
                    // redrawn. Nothing is sent until commit.
                    boxCodeSet!!.scanConfirmAllCode()
                    refreshScanCount(boxCodeSet!!)
                    it.dismiss()
                })
            UatuViewTrackingManager.trackViewOnClick(v)
        }
    }

    /**
     * 提交批量领件
     */
    private fun submitBatchDelivery(codeItems: String, checkVersion: Boolean = true) {
        val loadType = deliveryOption?.optionLoadType ?: LoadType.load
        showLoadingDialog()

        val operator = MultiThreadManager.with(this@ExternalLoadFragment)
        val params = BatchDeliveryTask.Params(if (checkVersion) "1" else "0", waybillInfoJson ?: "", loadType.value,
            null, null, codeItems, "")

        operator.execute(params, BatchDeliveryTask::class.java) {
            // The loading dialog is closed first, whatever the outcome.
            dismissLoadingDialog()
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    EventPoster.postEvent(405)
                    val resultModel = (it.response as MotherResultModel<ArrayList<BatchDeliveryResultModel>>?)
                    // An empty or null result list counts as plain success: it shows a toast,
                    // posts 700 and pops.
                    if (resultModel?.data.isNullOrEmpty()) {
                        ToastFacade.showWarning(getString(R.string.submit_successfully))
                        EventPoster.postEvent(700)
                        pop()
                    } else {
                        // Waybill ids are grouped by their message. For example, results (m1,w1),
                        // (m1,w2) and (m2,w3) become {m1:[w1,w2], m2:[w3]}. A null message or id
                        // becomes "". Event 700 and the pop wait until the result dialog is
                        // dismissed.
                        val groupData = resultModel!!.data!!.groupBy({ it.message ?: "" }, { it.waybillId ?: "" })
                        BatchDeliveryResultDialog(activity as FragmentActivity, groupData).apply {
                            setOnDismissListener {
                                EventPoster.postEvent(700)
                                pop()
                            }
                        }.show()
                    }
                }
                is ApiResult.Failure -> {
                    when ((it.response as MotherResultModel<ArrayList<BatchDeliveryResultModel>>?)?.errno) {
                        // Error 510002 shows the server message, or a fallback, and switches to
                        // the empty state.
                        510002 -> {
                            ToastFacade.showWarning(((it.response as MotherResultModel<ArrayList<BatchDeliveryResultModel>>?)?.errmsg
                                ?: getString(R.string.no_receipt_task)))
                            showEmptyState()
                        }
                        // Error 510001 shows the server message in a single-button dialog and
                        // leaves the screen as it is.
                        510001
                        -> DialogHelper.createPicker(activity as AppCompatActivity).apply {
                            setMessage((it.response as MotherResultModel<ArrayList<BatchDeliveryResultModel>>?)?.errmsg)
                            enableCenterContent()
                            addButton(ButtonMessageWrapper(getString(R.string.i_know), ButtonStatus.Default) { dialog ->
                                dialog.dismissAllowingStateLoss()
                            })
                        }.build().show()
                        // Error 500001 asks for confirmation and then resubmits with checkVersion
                        // false.
                        500001 ->
                            DialogUtils.createConfirmDialog(context, (it.response as MotherResultModel<ArrayList<BatchDeliveryResultModel>>?)?.errmsg ?: "", getString(
                                R.string.confirm
                            ), R.color.app_blue, getString(
                                R.string.app_business_cancel
                            ),
                                { dialog, _ ->
                                    submitBatchDelivery(codeItems, false)
                                    dialog.dismiss()
                                }, { dialog, _ ->
                                    dialog.dismiss()
                                }).show()
                        else -> {
                            // Any other error code shows the server message, or the network
                            // fallback text.
                            ToastFacade.showWarning((it.response as MotherResultModel<ArrayList<BatchDeliveryResultModel>>?)?.errmsg
                                ?: getString(R.string.network_problem_please_try_again_later))
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 提交单票领件
     */
    private fun submitSingleDelivery(codeItems: String) {
        val loadType = deliveryOption?.optionLoadType ?: LoadType.load
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            DeliveryTask.Params(
                waybillInfoList[0].waybill_id,
                waybillInfoList[0].waybill_sort,
                loadType.value,
                "",
                "",
                codeItems,
                null,
                "",
                taskDetail?.waybillRemark ?: ""
            ), DeliveryTask::class.java
        ) {
            dismissLoadingDialog()
            // Unlike the batch path, success keeps the screen open. It drops completed codes,
            // clears the entered weights, redraws the counts and posts 303 with the first
            // waybill's id and its sort as an Int.
            when (it.toExtStatus()) {
                is ApiResult.Success -> {
                    EventPoster.postEvent(405)
                    ToastFacade.showWarning(getString(R.string.submit_successfully))
                    boxCodeSet?.dropCompleteCodes()
                    boxCodeSet?.getScannedExternalCodes()
                    scannedAdapter?.weightMap?.clear()
                    refreshScanCount(boxCodeSet!!)
                    EventPoster.postData(303, "",
                        CurStationParams(waybillInfoList[0].waybill_id, waybillInfoList[0].waybill_sort.toInt()))
                }
                is ApiResult.Failure -> {
                    (it.response as MotherResultModel<*>?)?.errno
                    // Failure shows the server message, or the network fallback text, and keeps
                    // all scanned state.
                    val errmsg = (it.response as MotherResultModel<*>?)?.errmsg
                        ?: getString(R.string.network_problem_please_try_again_later)
                    ToastFacade.showWarning(errmsg)
                }
            }
        }
    }

    private fun showEmptyState() {
        // emptyCl is reached with a safe call, while the list and the scan area are reached
        // directly.
        emptyCl?.visibility = View.VISIBLE
        scannedRv.visibility = View.GONE
        layout_scan_box_code.visibility = View.GONE
    }
    private fun showScanList() {
        emptyCl?.visibility = View.GONE
        scannedRv.visibility = View.VISIBLE
        layout_scan_box_code.visibility = View.VISIBLE
    }


    /**
     * Every back press shows the exit confirmation and returns true.
     */
    override fun getOnBackPressSupport(): Boolean {
        showExitDialog()
        return true
    }
}
