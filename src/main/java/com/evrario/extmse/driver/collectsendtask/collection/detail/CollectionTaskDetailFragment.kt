/*
 * Drives a three-step screen for collecting one task: it loads the task by id, shows the customer,
 * cargo and product child fragments one at a time, and then submits the collection. Control runs
 * from loadTaskDetail, which fills the shared CollectDetailViewModel and binds the customer and
 * product fragments. It then passes through the bottom buttons that updatePageTabs rewires on each
 * page change, to modifyExpress, which saves the cargo boxes, and to submitCollect, which builds
 * one DeliveryTaskInfoModel from all three fragments. currentPage, taskDetail and
 * viewModel.cargoItems are the state these steps share. updatePageTabs must run after every change
 * of currentPage, because it alone sets the tab styles and the button actions. Each server call
 * goes through MultiThreadManager: a loading dialog is shown before the call and dismissed first
 * thing in its callback.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import app.extensions.gone
import app.extensions.sf
import app.extensions.visible
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.extensions.wrapImageView
import app.toast.ToastFacade
import com.google.gson.Gson
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.CancelDeliveryTask
import com.evrario.extmse.driver.collectsendtask.DeliverTask
import com.evrario.extmse.driver.collectsendtask.GetCollectTaskDetailTask
import com.evrario.extmse.driver.collectsendtask.GetDeliveryCostTask
import com.evrario.extmse.driver.collectsendtask.ModifyExpressTask
import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.checkBoxes
import com.evrario.extmse.driver.collectsendtask.common.PayMethodFragment
import com.evrario.extmse.driver.collectsendtask.scan.WaybillScanFragment
import com.evrario.extmse.driver.collectsendtask.view.WaybillDialogHelper
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryCommodities
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryCustomerInfo
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryStation
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryTaskInfoModel
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.SfOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.sumByDoubleBigDecimal
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class CollectionTaskDetailFragment : BaseFragment() {

    companion object Factory {
        /**
         * The task id goes into the arguments bundle under "TASK_ID", which onViewCreated reads
         * back. onPop is only kept in a field and is not in the bundle, so an instance built any
         * other way has onPop null and every onPop?.invoke() does nothing.
         */
        fun create(taskId: String, onPop: () -> Unit): CollectionTaskDetailFragment {
            return CollectionTaskDetailFragment().apply {
                val args = Bundle()
                args.putString("TASK_ID", taskId)
                arguments = args
                this.onPop = onPop
            }
        }
    }

    /**
     * The three child fragments are created together with this fragment and live as long as it
     * does. submitCollect reads their current field values directly rather than through the view
     * model.
     */
    private val contactInfo = CustomInfoFragment.newInstance()
    private val cargoFragment = CargoInfoFragment.create()
    private val productFragment =  ProductInfoFragment.newInstance()
    /**
     * Starts on CUSTOM to match index 0 passed to loadMultipleRootFragment, which shows
     * contactInfo first.
     */
    private var currentPage = CollectionDetailPage.CUSTOM

    /**
     * Stays "" until onViewCreated reads the arguments. Every task Param below uses it, so it must
     * be set before loadTaskDetail runs.
     */
    private var taskId: String = ""
    private var onPop: (() -> Unit)? = null
    /**
     * Shared by both submit buttons on the product page. Starting at 0 means the first click
     * always passes the 1000 ms check.
     */
    private var lastClickTime: Long = 0
    /**
     * Holds the same object that loadTaskDetail stores in viewModel.collectTaskDetail. It stays
     * null until that load succeeds, and while it is null the photo check in submitCollect is
     * skipped.
     */
    private var taskDetail: CollectTaskDetailModel? = null

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the child fragments and this
     * screen share it only if they ask for it with this fragment as owner.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[CollectDetailViewModel::class.java]
    }

    /**
     * Each page has one tab. CUSTOM and CARGO map to contactInfo and cargoFragment, and PRODUCT
     * maps to productFragment.
     */
    enum class CollectionDetailPage {
        CUSTOM, CARGO, PRODUCT;
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_collection_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Logs an exposure event each time the page becomes visible, not only on first creation.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(requireContext(), "cllctdetailpg show 收件详情页曝光（非签回单）")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Index 0 makes contactInfo the visible child. The other two are added but hidden until
        // showHideFragment switches to them.
        loadMultipleRootFragment(
            R.id.containerFl,
            0,
            contactInfo,
            cargoFragment,
            productFragment
        )

        taskId = arguments?.getString("TASK_ID") ?: ""

        // initAction sets the tab listeners before updatePageTabs sets their isClickable flags.
        // The flags set later win, which is how the CUSTOM page ends up with inactive tabs.
        initAction()
        updatePageTabs()
        loadTaskDetail()
    }

    /**
     * Returning true consumes the back press. The page only closes if the user confirms in the
     * exit dialog.
     */
    override fun getOnBackPressSupport(): Boolean {
        showExitConfirm()
        return true
    }

    /** ---------------- 任务详情 ---------------- */

    private fun loadTaskDetail() {
        // Fetches the task detail. On success it publishes the detail to the view model and this
        // fragment, computes the edit flags of each box, and binds the customer and product
        // fragments 300 ms later. On failure it only shows the server message, or a network
        // fallback, and leaves the page empty.
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                GetCollectTaskDetailTask.Param(taskId),
                GetCollectTaskDetailTask::class.java
            ) { task ->
                dismissLoadingDialog()
                when (val status = task.toExtStatus()) {
                    is ApiResult.Success -> {
                        // Sets the view model value and taskDetail from the same response object,
                        // so both refer to the same detail.
                        viewModel.collectTaskDetail.value =
                            task.response?.data
                        taskDetail = task.response?.data
                        // Edit rules for each box. The temperature, box type and return-box fields
                        // are editable only when a customer box code exists and that field is
                        // empty. The box code is editable only when it is empty, and the gauge
                        // only when equipCode is empty. For example, a box with customerBoxCode
                        // "C1" and no temperature code gets boxTemperatureCanEdit true and
                        // boxCanEdit false. modifyExpress applies the same rules again after a
                        // save.
                        task.response?.data?.commodities?.boxList?.forEach {
                            it.boxTemperatureCanEdit =
                                !it.customerBoxCode.isNullOrEmpty() && it.boxTemperatureCode.isNullOrEmpty()
                            it.isNeedClearTemperatureCode = it.boxTemperatureCode.isNullOrEmpty()
                            it.boxCanEdit = it.customerBoxCode.isNullOrEmpty()
                            it.gaugeCanEdit = it.equipCode.isNullOrEmpty()
                            it.boxTypeCanEdit =
                                !it.customerBoxCode.isNullOrEmpty() && it.boxTypeName.isNullOrEmpty()
                            it.returnBoxCanEdit =
                                !it.customerBoxCode.isNullOrEmpty() && it.isReturnBox.isNullOrEmpty()
                        }
                        // 延时后再绑定任务详情
                        requireView().findViewById<FrameLayout>(ViewIds.containerFl).postDelayed({
                            // Runs on the container view after 300 ms and reads taskDetail at that
                            // moment, not the value captured when the request finished.
                            // cargoFragment is not bound here and gets its data only through the
                            // view model.
                            taskDetail?.run {
                                if (sfWaybills?.isNotEmpty() == true) {
                                    buildSfOrders().addAll(sfWaybills)
                                }
                                // The order count comes from viewModel.cargoItems, so the header
                                // shows whatever cargo items exist once the 300 ms delay has
                                // passed.
                                refreshOrderNum()

                                contactInfo.bindData(this)
                                productFragment.bindTaskDetail(this)

                            }
                        }, 300)
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(
                            task.response?.errmsg ?: getString(R.string.network_link_error)
                        )
                    }
                }
            }
    }

    /**
     * Builds a new list on each call from viewModel.cargoItems. The first item is marked Mother
     * and every later one Son, so three items give Mother, Son, Son. No items give an empty list.
     * A box without a waybill number still adds an entry with a null number.
     */
    private fun buildSfOrders(): ArrayList<SfOrder> {
        val orders = ArrayList<SfOrder>()
        var isFirst = true
        viewModel.cargoItems.forEach {
            orders.add(
                SfOrder(
                    it.boxInfo?.sfWaybillNo,
                    if (isFirst) WayBillNoType.Mother else WayBillNoType.Son
                )
            )
            isFirst = false
        }
        return orders
    }

    /**
     * Uses view? rather than requireView, so calls after the view is gone do nothing. With more
     * than one order it shows the expand icons, makes the three order rows open the waybill
     * dialog, and writes "first number (count)". For example, three items whose first number is
     * "A1" show "A1 (3)". With zero or one order it hides the icons and shows just the first
     * number, or "" when there is none.
     */
    private fun refreshOrderNum() {
        val orderNum = buildSfOrders().size
        if (orderNum > 1) {
            view?.findViewById<ImageView>(ViewIds.customInfo_moreOrderNumIv)?.visibility =
                View.VISIBLE
            view?.findViewById<ImageView>(ViewIds.productInfo_moreOrderNumIv)?.visibility =
                View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.customInfo_orderNumLl)
                ?.setOnClickListener {
                    showOrderList(buildSfOrders())
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            view?.findViewById<LinearLayout>(ViewIds.cargoInfo_orderNumLl)
                ?.setOnClickListener {
                    showOrderList(buildSfOrders())
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            view?.findViewById<LinearLayout>(ViewIds.productInfo_orderNumLl)
                ?.setOnClickListener {
                    showOrderList(buildSfOrders())
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            view?.findViewById<TextView>(ViewIds.customInfo_orderNumTv)
                ?.let { textView ->
                    textView.text = "${buildSfOrders().firstOrNull()?.sfWaybillNo ?: ""} ($orderNum)"
                }
            view?.findViewById<TextView>(ViewIds.productInfo_orderNumTv)
                ?.let { textView ->
                    textView.text = "${buildSfOrders().firstOrNull()?.sfWaybillNo ?: ""} ($orderNum)"
                }
        } else {
            view?.findViewById<ImageView>(ViewIds.customInfo_moreOrderNumIv)?.visibility =
                View.GONE
            view?.findViewById<ImageView>(ViewIds.productInfo_moreOrderNumIv)?.visibility =
                View.GONE
            view?.findViewById<TextView>(ViewIds.customInfo_orderNumTv)
                ?.let { textView ->
                    textView.text = "${buildSfOrders().firstOrNull()?.sfWaybillNo ?: ""}"
                }
            view?.findViewById<TextView>(ViewIds.productInfo_orderNumTv)
                ?.let { textView ->
                    textView.text = "${buildSfOrders().firstOrNull()?.sfWaybillNo ?: ""}"
                }
        }
    }

    /**
     * Shows the waybill list in a dialog, passing context, which may be null if the fragment is
     * detached.
     */
    private fun showOrderList(orderNumList: ArrayList<SfOrder>) {
        WaybillDialogHelper.showWaybillDialog(orderNumList, context)
    }

    /** ---------------- 页面逻辑 ---------------- */

    private fun initAction() {
        // Only the customer and cargo tabs get listeners here. The product tab is never given one,
        // so that page is reached only through modifyExpress succeeding.
        requireView().findViewById<ImageView>(ViewIds.backIv)
            .setOnClickListener {
                showExitConfirm()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        // Each tab click sets currentPage first, then swaps the visible child, then calls
        // updatePageTabs, which reads currentPage to restyle and rewire the buttons.
        requireView().findViewById<TextView>(ViewIds.customInfoTv)
            .setOnClickListener {
                currentPage = CollectionDetailPage.CUSTOM
                showHideFragment(contactInfo)
                updatePageTabs()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.cargoInfoTv)
            .setOnClickListener {
                currentPage = CollectionDetailPage.CARGO
                showHideFragment(cargoFragment)
                updatePageTabs()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
    }

    /**
     * Reapplies everything that depends on the page: which tab is bold, white and underlined;
     * which tabs can be clicked; whether the search entry shows; and the text and action of the
     * two bottom buttons. setOnClickListener keeps one listener per view, so each call replaces
     * the button actions left by the previous page.
     */
    private fun updatePageTabs() {

        // ① 收件人信息
        if (currentPage == CollectionDetailPage.CUSTOM) {
            //右上角文案
            (requireView().findViewById<ImageView>(ViewIds.searchIv)).wrapImageView().gone()
            (requireView().findViewById<TextView>(ViewIds.searchTv)).sf().gone()
            // The selected tab is bold and white with its underline visible. The other two are
            // normal weight, grey and without an underline.
            requireView().findViewById<TextView>(ViewIds.customInfoTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            requireView().findViewById<TextView>(ViewIds.productTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            requireView().findViewById<View>(ViewIds.customInfoLineView).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.cargoInfoLineView).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.productLineView).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.customInfoTv).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.productTv).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_bbbbbb
                )
            )
            // All three tabs are made non-clickable here, even though initAction gave two of them
            // listeners. From the first page the only way forward is the right button.
            requireView().findViewById<TextView>(ViewIds.customInfoTv).isClickable = false
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).isClickable = false
            requireView().findViewById<TextView>(ViewIds.productTv).isClickable = false

            requireView().findViewById<TextView>(ViewIds.leftBtn).text =
                getString(R.string.cancel_sned_cases)
            requireView().findViewById<TextView>(ViewIds.rightBtn).text =
                getString(R.string.next_step)
            // Cancelling the whole collection needs a confirmation dialog. Only its confirm button
            // calls cancelDelivery, and the cancel button just closes the dialog.
            requireView().findViewById<TextView>(ViewIds.leftBtn).setOnClickListener {
                StatLogger.logStat(requireContext(),"cllctdetailpg.cancelbt click 收件详情-取消寄件按钮点击")
                //取消寄件
                val collectTaskDeleteDialog = DialogUtils.createConfirmDialog(
                    context,
                    getString(R.string.cancel_delivery_confirm_msg),
                    getString(R.string.confirm_space),
                    R.color.app_blue,
                    getString(R.string.app_business_cancel),
                    { dialog, which ->
                        cancelDelivery()
                        dialog.dismiss()
                    },
                    { dialog, _ -> dialog.dismiss() }
                )
                collectTaskDeleteDialog.show()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            // Moving from the customer page to the cargo page makes no server call. Data entered
            // on the customer page is read later, in submitCollect.
            requireView().findViewById<TextView>(ViewIds.rightBtn).setOnClickListener {
                currentPage = CollectionDetailPage.CARGO
                showHideFragment(cargoFragment)
                updatePageTabs()
                UatuViewTrackingManager.trackViewOnClick(it)
            }

        }

        // ② 货物信息
        if (currentPage == CollectionDetailPage.CARGO) {
            //右上角文案
            (requireView().findViewById<ImageView>(ViewIds.searchIv)).wrapImageView().visible()
            (requireView().findViewById<TextView>(ViewIds.searchTv)).sf().visible()
            // The cargo page shows the search icon and text in the top-right corner. Both open the
            // waybill scan page.
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            requireView().findViewById<TextView>(ViewIds.customInfoTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            requireView().findViewById<TextView>(ViewIds.productTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            requireView().findViewById<View>(ViewIds.customInfoLineView).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.cargoInfoLineView).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.productLineView).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(ViewIds.customInfoTv).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.productTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_bbbbbb))
            // Only the customer tab can be clicked here, so the user can go back one step but
            // cannot skip to the product page.
            requireView().findViewById<TextView>(ViewIds.customInfoTv).isClickable = true
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).isClickable = false
            requireView().findViewById<TextView>(ViewIds.productTv).isClickable = false

            requireView().findViewById<TextView>(ViewIds.leftBtn).text =
                getString(R.string.cancel_sned_cases)
            requireView().findViewById<TextView>(ViewIds.rightBtn).text =
                getString(R.string.next_step)
            // This cancel action is the same as on the customer page, but it logs no stat event
            // before opening the dialog.
            requireView().findViewById<TextView>(ViewIds.leftBtn).setOnClickListener {
                //取消寄件
                val collectTaskDeleteDialog = DialogUtils.createConfirmDialog(
                    context,
                    getString(R.string.cancel_delivery_confirm_msg),
                    getString(R.string.confirm_space),
                    R.color.app_blue,
                    getString(R.string.app_business_cancel),
                    { dialog, which ->
                        cancelDelivery()
                        dialog.dismiss()
                    },
                    { dialog, _ -> dialog.dismiss() }
                )
                collectTaskDeleteDialog.show()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            // "Next step" on the cargo page saves the boxes through modifyExpress. The page
            // changes to PRODUCT only if that request succeeds.
            requireView().findViewById<TextView>(ViewIds.rightBtn).setOnClickListener {
                modifyExpress()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            requireView().findViewById<ImageView>(ViewIds.searchIv).setOnClickListener {
                openScanPage()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            requireView().findViewById<TextView>(ViewIds.searchTv).setOnClickListener {
                openScanPage()
                UatuViewTrackingManager.trackViewOnClick(it)
            }

        }

        // ③ 产品信息：确认收件并打印 确定收件
        if (currentPage == CollectionDetailPage.PRODUCT) {
            //右上角文案
            (requireView().findViewById<ImageView>(ViewIds.searchIv)).wrapImageView().gone()
            (requireView().findViewById<TextView>(ViewIds.searchTv)).sf().gone()
            // On the product page both earlier tabs can be clicked to go back. The bottom buttons
            // become "confirm collection" and "confirm and print".
            requireView().findViewById<TextView>(ViewIds.productTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            requireView().findViewById<TextView>(ViewIds.customInfoTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).apply {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            requireView().findViewById<View>(ViewIds.productLineView).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.cargoInfoLineView).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.customInfoLineView).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.productTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.customInfoTv).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.customInfoTv).isClickable = true
            requireView().findViewById<TextView>(ViewIds.cargoInfoTv).isClickable = true
            requireView().findViewById<TextView>(ViewIds.productTv).isClickable = false

            requireView().findViewById<TextView>(ViewIds.leftBtn).apply {
                text = getString(R.string.ensure_collect)
            }
            requireView().findViewById<TextView>(ViewIds.rightBtn).apply {
                text = getString(R.string.ensure_collect_and_print)
            }
            // Both buttons share lastClickTime, so any second click within 1000 ms is dropped. For
            // example, a left click at 5000 ms sets lastClickTime to 5000, and a right click at
            // 5600 ms sees a 600 ms gap and does nothing. Click tracking still runs for dropped
            // clicks.
            requireView().findViewById<TextView>(ViewIds.leftBtn).setOnClickListener {
                val nowTime = System.currentTimeMillis()
                if (nowTime - lastClickTime > 1000) {
                    lastClickTime = nowTime
                    // 確認收件：不帶打印參數
                    submitCollect(false)
                    StatLogger.logStat(requireContext(), "cllctdetailpg.prod.cllctbt click 收件详情-产品信息-确认揽收点击（非签回单）")
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            requireView().findViewById<TextView>(ViewIds.rightBtn).setOnClickListener {
                val nowTime = System.currentTimeMillis()
                if (nowTime - lastClickTime > 1000) {
                    lastClickTime = nowTime
                    // 確認收件、打印面單：帶打印參數
                    submitCollect(true)
                    StatLogger.logStat(requireContext(), "cllctdetailpg.prod.printbt click 收件详情-产品信息-揽收并打印点击（非签回单）")
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }

        }
    }

    /** ---------------- 收件提交（含是否打印） ---------------- */

    private fun submitCollect(printAfter: Boolean) {
        // 0. 必须拍照校验
        taskDetail?.let { taskDetailModel ->
            if (!taskDetailModel.isCollectTaskPhoto || (taskDetailModel.isCollectTaskPhoto && productFragment.takenPhotos.isNotEmpty())) {
            } else {
                ToastFacade.showWarning(getString(R.string.delivery_no_picture_tip))
                return
            }
        }
        // Stops only when province, city and district are all null or empty. Any one of them
        // filled lets the submission continue.
        if (contactInfo.province.isNullOrEmpty() && contactInfo.city.isNullOrEmpty() && contactInfo.district.isNullOrEmpty()) {
            ToastFacade.showSuccess(getString(R.string.please_input_whole_receiver_add))
            return
        }

        //绑定车牌
        if(taskDetail?.notRequirePlateNumber != true){
            // The plate number is required unless notRequirePlateNumber is exactly true, so a
            // missing value or a null taskDetail still demands it.
            if(productFragment.curNumber.isNullOrEmpty()){
                ToastFacade.showSuccess("请绑定车牌号")
                return
            }
        }

        showLoadingDialog()

        //customerInfo
        val startContactName =
            taskDetail?.customerInfo?.startStation?.contactName ?: ""
        val startContactPhone =
            taskDetail?.customerInfo?.startStation?.contactPhone ?: ""

        // Only the sender's contact name and phone come from the loaded task. The five address
        // fields are sent as empty strings.
        val startStation = DeliveryStation(
            startContactName,
            startContactPhone,
            "",
            "",
            "",
            "",
            ""
        )

        // The receiver station is taken from the values on the customer page at submit time, with
        // each null turned into "".
        val endStation = DeliveryStation(
            contact_name = contactInfo.receiverName ?: "",
            contact_phone = contactInfo.receiverPhone ?: "",
            station_address = contactInfo.stationAddress ?: "",
            station_name = contactInfo.receiverStationName ?: "",
            station_province = contactInfo.province ?: "",
            station_city = contactInfo.city ?: "",
            station_district = contactInfo.district ?: ""
        )

        val customerInfo = DeliveryCustomerInfo(
            start_station = startStation,
            end_station = endStation,
        )


        //commodities
        var length = 0.0
        // Adds up the total volume across all cargo items. For each item it sums realVolume over
        // that box's cargo entries, and an item with no box or no cargo list adds 0.0. For
        // example, volumes [0.1, 0.2] and [0.3] give 0.6. The result is sent as a string.
        viewModel.cargoItems.forEach {
            val cargo = it.boxInfo?.cargoInfo
            length += if (it.boxInfo != null && cargo != null) {
                //求所有子包件的单票总体积。
                cargo.sumByDoubleBigDecimal {
                    it.realVolume
                }
            } else {
                0.0
            }
        }
        // Total weight sums BoxWeightSumFunction over each cargo item through
        // sumByDoubleBigDecimal and is sent as its string form.
        val commodities = DeliveryCommodities(
            total_weight = viewModel.cargoItems.sumByDoubleBigDecimal { boxModel ->
                BoxWeightSumFunction(boxModel)
            }.toString(),
            total_volume = length.toString()
        )
        // The temperature, value-added services, photos and payment method come from the product
        // page as they are at submit time. A null temperature is sent as "".
        val productInfo = DeliveryProductInfo(
            temperature = productFragment.curTemperature ?: "",
            value_added_service = productFragment.deliveryVasList,
            img_list = productFragment.takenPhotos,
            pay_method_code = productFragment.payMethod,
        )

        val deliveryTaskInfoModel =
            DeliveryTaskInfoModel(customerInfo, commodities, productInfo)

        // The whole model is sent as one JSON string. The two middle parameters are sent as empty
        // strings.
        MultiThreadManager.with(this)
            .execute(
                DeliverTask.Param(
                    taskId,
                    "",
                    "",
                    Gson().toJson(
                        deliveryTaskInfoModel,
                    )
                ),
                DeliverTask::class.java
            ) { task ->
                dismissLoadingDialog()
                when (val status = task.toExtStatus()) {
                    is ApiResult.Success -> {
                        // Only a response whose data is exactly true counts as collected. A false
                        // or missing value shows the failure toast and leaves the page open.
                        if (task.response?.data == true) {
                            ToastFacade.showWarning(getString(R.string.collect_success))
                            // With printing, the caller is told first, then this page is popped
                            // and the print page is started for the same taskId.
                            if (printAfter) {
                                onPop?.invoke()
                                pop()
                                start(
                                    PrintOrderFragment.newInstance(
                                        taskId
                                    )
                                )
                            } else {
                                // A sign-back waybill skips the payment prompt and goes on to the
                                // shared pop below.
                                if (taskDetail?.isSignBackWaybill == true) {
                                    onPop?.invoke()
                                } else {
                                    // For payMethod "4", a choice dialog opens in place of closing
                                    // the page. The early return@execute skips the pop below, so
                                    // the page stays until a dialog button removes it.
                                    if (productFragment.payMethod == "4") {
                                        val builder = DialogHelper.createBuilder(mActivity)
                                        building@ run {
                                            builder.setTitle(getString(R.string.delivery_sign_back_tips_title))
                                            builder.setMessage(getString(R.string.please_select_continue_or_pay))
                                            builder.enableCenterContent()
                                            builder.addButton(
                                                ButtonMessageWrapper(
                                                    name = getString(R.string.keep_collection),
                                                    btnStatus = ButtonStatus.Black
                                                ) { dialog ->
                                                    dialog.dismissAllowingStateLoss()
                                                    // "Keep collecting" closes the dialog and leaves
                                                    // this page without asking for payment.
                                                    StatLogger.logStat(requireContext(),"collctdetailpg.paymd.ctclbt click 选择收款或继续揽收弹窗-继续揽收按钮点击")
                                                    onPop?.invoke()
                                                    pop()
                                                }
                                            )
                                            builder.addButton(
                                                ButtonMessageWrapper(
                                                    name = getString(R.string.go_to_pay),
                                                    btnStatus = ButtonStatus.Default
                                                ) { dialog ->
                                                    StatLogger.logStat(requireContext(),"collctdetailpg.paymd.paidbt click 选择收款或继续揽收弹窗-收款按钮点击")
                                                    // Leaves for the payment page only once the cost is
                                                    // ready. When it is not, only a toast is shown and
                                                    // the dialog stays open so the user can try again.
                                                    // If the cost request itself fails, the callback
                                                    // never runs and only the error toast appears.
                                                    queryDeliveryCost { hasCost ->
                                                        if (hasCost) {
                                                            //进入收款
                                                            dialog.dismissAllowingStateLoss()
                                                            onPop?.invoke()
                                                            pop()
                                                            start(
                                                                PayMethodFragment.newInstance(
                                                                    taskId, {}, 1, productFragment.payMethod?: ""
                                                                )
                                                            )
                                                        }else{
                                                            ToastFacade.showWarning(getString(R.string.bill_calculate_failed_tip))
                                                        }
                                                    }
                                                }
                                            )
                                        }
                                        builder.build().showDialog()
                                        StatLogger.logStat(requireContext(),"collctdetailpg.paymd show 收件详情页-选择收款或继续揽收弹窗曝光")
                                        return@execute
                                    }
                                    // Reached for every other payment method: the caller is told,
                                    // then the shared pop below closes the page.
                                    onPop?.invoke()
                                }
                                pop()
                            }
                        } else {
                            ToastFacade.showWarning(getString(R.string.collect_fail))
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(
                            task.response?.errmsg ?: getString(R.string.network_link_error)
                        )
                    }
                }
            }
    }

    /** ---------------- Dialog / Scan ---------------- */


    private fun queryDeliveryCost(callback: (hasCost: Boolean) -> Unit) {
        // Reports true only when transportAmountComputeComplete equals the string "1". A missing
        // response or any other value reports false. On failure the callback is not invoked at
        // all.
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                GetDeliveryCostTask.Param(taskId),
                GetDeliveryCostTask::class.java
            ) { task ->
                dismissLoadingDialog()
                when (val status = task.toExtStatus()) {
                    is ApiResult.Success -> {
                        callback.invoke(task.response?.data?.transportAmountComputeComplete == "1")
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(task.response?.errmsg ?: getString(R.string.network_request_error))
                    }
                }
            }
    }


    /**
     * Leaves the page only through the confirm button. It calls pop without invoking onPop, so the
     * caller gets no callback when the user backs out.
     */
    private fun showExitConfirm() {
        val builder = DialogHelper.createBuilder(mActivity)
        building@ run {
            builder.setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            builder.enableCenterContent()
            builder.addButton(ButtonMessageWrapper(
                name = getString(R.string.app_business_cancel),
                btnStatus = ButtonStatus.Black,
                btnClickDelegate = { it.dismissAllowingStateLoss() }
            ))
            builder.addButton(ButtonMessageWrapper(
                name = getString(R.string.confirm),
                btnStatus = ButtonStatus.Default
            ) {
                it.dismissAllowingStateLoss()
                pop()
            })
        }
        builder.build().showDialog()
    }

    /**
     * Passes every cargo item's waybill number in order, with "" standing in for a missing one, so
     * the list has one entry per item. The scan result is written to totalWaybillInfoChanged for
     * whoever observes it.
     */
    private fun openScanPage() {

        val waybillList = ArrayList<String>()
        viewModel.cargoItems.forEach {
            waybillList.add(it.boxInfo?.sfWaybillNo ?: "")
        }
        start(
            WaybillScanFragment.FACTORY.create(waybillList) {
                viewModel.totalWaybillInfoChanged.value = it
            }
        )
    }

    /**
     * Cancels the task on the server. Only a response whose data is true notifies the caller and
     * closes the page. Any other result shows a toast and leaves the user on the page.
     */
    private fun cancelDelivery() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                CancelDeliveryTask.Param(taskId),
                CancelDeliveryTask::class.java
            ) { task ->
                dismissLoadingDialog()
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        if (task.response?.data == true) {
                            ToastFacade.showToast(getString(R.string.cancel_delivery_success))
                            onPop?.invoke()
                            pop()
                        }else{
                            ToastFacade.showToast(getString(R.string.cancel_delivery_failed))
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(task.response?.errmsg ?: getString(R.string.network_request_error))
                    }
                }
            }
    }

    /**
     * Validates the boxes and then saves them. For product codes JingWenZhuanDi and JingWenTeKuai
     * every cargo item is checked. Any other code, including a missing one, checks only the first
     * item, and no items at all returns without a request.
     */
    private fun modifyExpress() {
        val boxList = mutableListOf<Box?>()
        val commodities =
            if (viewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenZhuanDi) {
                viewModel.cargoItems
            } else if (viewModel.collectTaskDetail.value?.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenTeKuai) {
                viewModel.cargoItems
            } else {
                viewModel.cargoItems.firstOrNull()?.let { listOf(it) }
            } ?: return
        commodities.forEach {
            boxList.add(it.boxInfo)
        }

        // checkBoxes returns a message. An empty message means the boxes passed, and anything else
        // is shown as a warning and stops the save.
        val checkBoxes = boxList.checkBoxes(
            viewModel.collectTaskDetail.value?.productInfo?.productCode
        )
        if (checkBoxes.isNotEmpty()) {
            ToastFacade.showWarning(checkBoxes)
            return
        }

        showLoadingDialog()
        ArrayList<Box>()
        // The request sends every cargo item's box, including those not checked above when only
        // the first item was checked.
        MultiThreadManager.with(this)
            .execute(
                ModifyExpressTask.Param(
                    taskId,
                    Gson().toJson(viewModel.cargoItems.map { it.boxInfo })
                ),
                ModifyExpressTask::class.java
            ) { task ->
                dismissLoadingDialog()
                when (task.toExtStatus()) {
                    is ApiResult.Success -> {
                        // The order count is refreshed before switching to the product page,
                        // because the save may have changed the waybill numbers on the boxes.
                        refreshOrderNum()
                        currentPage = CollectionDetailPage.PRODUCT
                        showHideFragment(productFragment)
                        updatePageTabs()


                        // Recomputes the edit flags with the same rules as loadTaskDetail, so the
                        // saved values now lock their fields. Items without a box are skipped
                        // because each assignment goes through boxInfo?.
                        viewModel.cargoItems.forEach {
                            it.boxInfo?.boxTemperatureCanEdit =
                                !it.boxInfo?.customerBoxCode.isNullOrEmpty() && it.boxInfo?.boxTemperatureCode.isNullOrEmpty()
                            it.boxInfo?.isNeedClearTemperatureCode = it.boxInfo?.boxTemperatureCode.isNullOrEmpty()
                            it.boxInfo?.boxCanEdit = it.boxInfo?.customerBoxCode.isNullOrEmpty()
                            it.boxInfo?.gaugeCanEdit = it.boxInfo?.equipCode.isNullOrEmpty()
                            it.boxInfo?.boxTypeCanEdit =
                                !it.boxInfo?.customerBoxCode.isNullOrEmpty() && it.boxInfo?.boxTypeName.isNullOrEmpty()
                            it.boxInfo?.returnBoxCanEdit =
                                !it.boxInfo?.customerBoxCode.isNullOrEmpty() && it.boxInfo?.isReturnBox.isNullOrEmpty()
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(
                            task.response?.errmsg ?: getString(R.string.network_link_error)
                        )
                    }
                }
            }
    }

}
