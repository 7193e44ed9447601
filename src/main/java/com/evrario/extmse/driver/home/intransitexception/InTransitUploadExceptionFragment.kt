/*
 * Lets a driver report an exception that happened in transit. The flow is: load the exception
 * config, build the form, fill the waybill and order rows, check the input, then submit a single
 * report. onViewCreated starts loadConfig. On success, loadConfig stores exceptionConfig and calls
 * initView. initView sets up the reason list, the confirm button and the view model, then fetches
 * the running order for the waybill argument and fills the order rows from DeliveryOptionHolder.
 * Child screens and dialogs change the shared viewModel, orderModels and location fields, and each
 * change is followed by bindViewModel so the view shows it. Pressing confirm runs checkAndCommit,
 * which gates on upload state and validateInput before calling submitException.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.home.ExceptionConfigModel
import com.evrario.extmse.driver.home.InTransitReportExceptionTask
import com.evrario.extmse.driver.home.QueryConfigTask
import com.evrario.extmse.driver.home.RunningOrderTask
import com.evrario.extmse.driver.home.TaskConfigModel
import com.evrario.extmse.driver.home.intransitexception.choosestation.ChooseStationFragment
import com.evrario.extmse.driver.home.intransitexception.relateorder.ChooseOrderCodeFragment
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.extmse.driver.model.InTransitExceptionModel
import com.evrario.extmse.driver.model.InTransitExceptionOrderModel
import com.evrario.extmse.driver.model.InTransitReportExceptionUploadModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.RunningOrderModel
import com.evrario.extmse.driver.paging.showToast
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.extensions.sf
import app.extensions.marginBottom
import app.resources.ResourceUtils
import app.result.ActivityResultCode
import app.toast.ToastFacade
import java.util.ArrayList

/**
 * The fields below are shared between lifecycle callbacks, asynchronous task callbacks and
 * child-screen callbacks. Any of them may still be empty when a later step reads it.
 */
class InTransitUploadExceptionFragment : BaseTitleFragment() {

    companion object {
        /**
         * The bundle keys must match those read by getProjectId and getWaybillId. A missing
         * argument reads back as "".
         */
        fun newInstance(waybillId: String, projectId: String): InTransitUploadExceptionFragment {
            val  fragment = InTransitUploadExceptionFragment()

            fragment.arguments = Bundle().apply {
                putString("waybillId", waybillId)
                putString("projectId", projectId)
            }
            return fragment
        }
    }

    /**
     * Created only in setupView, so it stays null until the config load succeeds. This same object
     * is changed in place by every callback and then passed back to the view through
     * bindViewModel.
     */
    private var viewModel: InTransitExceptionView.ViewModel? = null
    /**
     * Created in setupView and added to exceptionContainerLl. Its uploadStatus drives the gates in
     * checkAndCommit, the picture check in validateInput and the uploaded URLs sent by
     * submitException.
     */
    private var contentView: InTransitExceptionView? = null
    /**
     * Set only when the running-order fetch in initView finds the argument waybill. setupView adds
     * a waybill row from it only if it is already set when setupView runs.
     */
    private var runningOrder: RunningOrderModel? = null
    /**
     * Server config whose addressRequired and picRequired flags mean "required" only when they
     * equal "1". A null config makes both optional.
     */
    private var exceptionConfig: ExceptionConfigModel? = null
    /**
     * Address text returned by ReportLocationActivity under request code 10010. It is mandatory
     * only when addressRequired is "1", and it is sent as "" when absent.
     */
    private var location: String? = null
    /**
     * Orders built from DeliveryOptionHolder in initView. ChooseOrderCodeFragment gets this same
     * list, and its callback rereads isRelateChosen on these objects rather than using the
     * callback argument.
     */
    private var orderModels: ArrayList<OrderModel> = arrayListOf()
    /**
     * Reason choices offered by InTransitExceptionReasonDialog. initView fills this list once per
     * successful config load.
     */
    private val abnormalReasons: ArrayList<AbnormalReasonModel> = arrayListOf()

    /**
     * Receives the waybills chosen in RelateOrderFragment. Only resultCode is checked, not
     * requestCode. The "orderList" extra is a JSON array of RunningOrderModel that replaces the
     * current waybill rows.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == ActivityResultCode.RELATE_ORDER_OR_STATION_OK.code) {
            //选择关联运单成功
            val orderListString = data?.getString("orderList")
            // A TypeToken is used because a plain class literal would lose the ArrayList element
            // type to erasure. It lets Gson produce RunningOrderModel elements.
            val type = object : TypeToken<ArrayList<RunningOrderModel>>() {}.type
            val runningOrderList =
                    GsonProvider.gson.fromJson<ArrayList<RunningOrderModel>>(orderListString, type)
            viewModel?.apply {
                // The list is cleared first so the chosen waybills replace the earlier rows
                // instead of adding to them.
                waybillList?.clear()
                runningOrderList.forEach {
                    // Each row carries a delete callback that removes that row from the same list
                    // and rebinds, so removal shows up at once. Null fields become "".
                    waybillList?.add(
                            InTransitWaybillItemView.WaybillViewModel(
                                    it.waybillId ?: "",
                                    it.startStationName ?: "",
                                    it.startStationAddress ?: "",
                                    it.endStationName ?: "",
                                    it.endStationAddress ?: "") { waybillModel ->
                                waybillList?.remove(waybillModel)
                                bindViewModel(this)
                            })
                }
                // Binds once after all rows are added so the view is redrawn with the full
                // replacement list.
                bindViewModel(this)
            }
        }
    }

    override fun onCreateContentView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Only the screen shell is inflated here. The exception form itself is built in code by
        // setupView and added to exceptionContainerLl once the config arrives.
        return inflater.inflate(R.layout.fragment_in_transit_upload_exception, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing else is built until the config request returns, because the form's required
        // flags come from exceptionConfig.
        loadConfig()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Always reports the back press as handled. ImagePicker gets the first chance to consume it,
     * and otherwise the fragment pops itself.
     */
    override fun getOnBackPressSupport(): Boolean {
        // Let the image uploader consume the back press first (e.g. to close its preview)
        if (ImagePicker.handleBackPress(activity as AppCompatActivity)) {
            return true
        }
        pop()
        return true
    }

    /**
     * The gates run in order: an upload in progress blocks with a toast, then the first validation
     * message blocks, then failed uploads ask for confirmation, and only after that
     * submitException runs.
     */
    private fun checkAndCommit(view: View) {
        if (contentView?.uploadStatus is InTransitExceptionView.UploadStatus.Uploading) {
            ToastFacade.showInfo(getString(R.string.uploading))
            return
        }

        validateInput().let {
            if (!it.isNullOrEmpty()) {
                ToastFacade.showInfo(it)
                return
            }
        }

        // When some pictures failed to upload, the driver can still confirm. The report then
        // carries only the URLs in uploadedUrls.
        if (contentView?.uploadStatus is InTransitExceptionView.UploadStatus.Failed) {
            DialogHelper.createBuilder(mActivity)
                    .setMessage(getString(R.string.some_pictures_upload_failure))
                    .enableCenterContent()
                    .addButton(
                            ButtonMessageWrapper(
                                    getString(R.string.app_business_cancel),
                                    ButtonStatus.Grey
                            ) {
                                it.dismissAllowingStateLoss()
                            }
                    )
                    .addButton(
                            ButtonMessageWrapper(
                                    getString(R.string.confirm_sure),
                                    ButtonStatus.Default
                            ) {
                                it.dismissAllowingStateLoss()
                                submitException()
                            }
                    ).build().showDialog()
        } else {
            submitException()
        }
    }

    /**
     * Reassigning viewModel on contentView is how every change is pushed to the screen. It does
     * nothing while contentView is still null.
     */
    private fun bindViewModel(viewModel: InTransitExceptionView.ViewModel?) {
        contentView?.viewModel = viewModel
    }

    /**
     * Fetches the project's running orders and looks for the one whose waybillId matches the
     * argument. The callback runs only on success, and gets a row with all fields "" when no match
     * exists. On failure it shows a toast and the callback is never invoked.
     */
    private fun loadRunningOrderThen(callback: (InTransitWaybillItemView.WaybillViewModel?) -> Unit) {
        showLoadingDialog()
        val params = RunningOrderTask.Parameters(getProjectId())
        MultiThreadManager.with(this)
                .execute(params, RunningOrderTask::class.java) { task ->
                    dismissLoadingDialog()
                    val result = task.toExtStatus()
                    when (result) {
                        is ApiResult.Success<*> -> {
                            @Suppress("UNCHECKED_CAST")
                            val model = (task.response as MotherResultModel<List<RunningOrderModel>>?)?.data
                                    ?.find { ro -> ro.waybillId == getWaybillId() }
                            callback(
                                    InTransitWaybillItemView.WaybillViewModel(
                                            model?.waybillId ?: "",
                                            model?.startStationName ?: "",
                                            model?.startStationAddress ?: "",
                                            model?.endStationName ?: "",
                                            model?.endStationAddress ?: ""
                                    ) { orderViewModel ->
                                        viewModel?.waybillList?.remove(orderViewModel)
                                        bindViewModel(viewModel)
                                    })
                        }

                        is ApiResult.Failure -> {
                            ToastFacade.showInfo(result.errMsg)
                        }
                    }
                }
    }

    /**
     * Builds the view model, then the four click handlers. In order, they choose a reason, choose
     * related orders or waybills, choose a back station, and pick a location. The third-to-last
     * argument is true only when addressRequired is "1".
     */
    private fun setupView() {
        viewModel = InTransitExceptionView.ViewModel(
                null,
                arrayListOf(),
                arrayListOf(),
                null,
                "",
                true,
                exceptionConfig?.addressRequired == "1",
                {
                    // After a reason is picked, it is stored on the model. The Finish reason then
                    // fetches the running order and replaces the waybill list with exactly one row
                    // for it. Any other reason just rebinds.
                    val dialog =
                            InTransitExceptionReasonDialog(
                                    mActivity,
                                    abnormalReasons
                            ) { dialog, _, reason ->
                                dialog.dismiss()
                                it.reasonModel = reason
                                if (it.reasonModel?.reasonId == AbnormalReason.Finish.value) {
                                    loadRunningOrderThen { runningOrderViewModel ->
                                        it.waybillList =
                                                arrayListOf(
                                                        runningOrderViewModel
                                                                ?: InTransitWaybillItemView.WaybillViewModel()
                                                )
                                        bindViewModel(it)
                                    }
                                } else {
                                    bindViewModel(it)
                                }
                            }

                    dialog.show()
                },
                {
                    // A back-to-station reason opens ChooseOrderCodeFragment over orderModels. Its
                    // callback rebuilds orderList from only the entries still marked
                    // isRelateChosen. For example, if 2 of 3 are marked, orderList gets 2 rows.
                    if (it.reasonModel?.isBackToStation == true) {
                        start(
                                ChooseOrderCodeFragment.create(
                                        orderModels
                                ) { _ ->
                                    viewModel?.orderList?.clear()
                                    val orderViewModels = arrayListOf<InTransitOrderItemView.OrderViewModel>()
                                    orderModels.filter { orderModel ->
                                        orderModel.isRelateChosen
                                    }.forEach { orderModel -> orderViewModels.add(InTransitOrderItemView.OrderViewModel(orderModel)) }
                                    viewModel?.orderList?.addAll(orderViewModels)
                                    bindViewModel(viewModel)
                                }
                        )
                    } else {
                        // For any other reason, the current waybill ids are passed to
                        // RelateOrderFragment under request code 0. The selection comes back
                        // through onFragmentResult.
                        val waybillIds = arrayListOf<String>()
                        it.waybillList?.forEach { waybill ->
                            waybillIds.add(waybill.waybillId)
                        }
                        startForResult(
                                RelateOrderFragment.newInstance(getProjectId(), waybillIds),
                                0
                        )
                    }
                },
                {
                    // The station chooser receives the argument waybill and the currently chosen
                    // station id, or "" when none is chosen. Its callback stores the picked
                    // station and rebinds.
                    start(
                        ChooseStationFragment.newInstance(getWaybillId(), it.stationModel?.stationId
                                      ?: "") { stationModel ->
                            viewModel?.stationModel = stationModel
                            bindViewModel(viewModel)
                        })
                },
                {
                    // Request code 10010 is matched in onActivityResult, which stores the returned
                    // address.
                    ReportLocationActivity.startForResult(this, 10010)
                }
        )

        // Adds a row only if runningOrder was already set. Inside initView this call runs before
        // the running-order request is sent.
        runningOrder?.let {
            viewModel?.waybillList?.add(
                    InTransitWaybillItemView.WaybillViewModel(
                            it.waybillId ?: "",
                            it.startStationName ?: "",
                            it.startStationAddress ?: "",
                            it.endStationName ?: "",
                            it.endStationAddress ?: "",
                            { orderViewModel ->
                                viewModel?.waybillList?.remove(orderViewModel)
                            })
            )
        }

        // The form view is created only now, so earlier bindViewModel calls had nothing to update.
        contentView = InTransitExceptionView(mActivity)

        contentView?.viewModel = viewModel

        contentView?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )

        contentView?.sf()?.marginBottom(15f)

        // The form is appended to the container from the inflated layout, below any views it
        // already holds.
        requireView().findViewById<LinearLayout>(R.id.exceptionContainerLl)
                .addView(contentView)
    }

    /**
     * Returns the first failing message or null. The order is: reason, description, then the
     * branch for the chosen reason, then location, then pictures. For example, a back-to-station
     * reason with orders chosen but no station returns the back-station message, and location is
     * not checked yet.
     */
    private fun validateInput(): String? {
        return when {
            contentView?.viewModel?.reasonModel == null -> getString(R.string.please_select_the_reason_for_reporting)

            // A null description counts as empty.
            contentView?.viewModel?.desc?.isEmpty() ?: true -> {
                getString(R.string.please_fill_in_the_abnormal_description)
            }

            else -> {
                // Back-to-station reports need both related orders and a return station. All other
                // reasons need at least one waybill row.
                if (contentView?.viewModel?.reasonModel?.isBackToStation == true) {
                    when {
                        contentView?.viewModel?.orderList?.isEmpty() ?: true -> {
                            getString(R.string.please_choose_associated_order)
                        }

                        contentView?.viewModel?.stationModel == null -> {
                            getString(R.string.please_choose_back_station_address)
                        }

                        else -> {
                            null
                        }
                    }
                } else {
                    when {
                        contentView?.viewModel?.waybillList?.isEmpty() ?: true -> {
                            getString(R.string.please_choose_associated_waybill)
                        }

                        else -> {
                            null
                        }
                    }
                }.let {
                    // Leaves validateInput early with the branch message, so the location and
                    // picture checks run only once the branch passes.
                    if (!it.isNullOrEmpty()) {
                        return it
                    }
                }

                // The location check comes before the picture check. A null uploadStatus or null
                // URL list counts as no pictures.
                if (exceptionConfig?.addressRequired == "1" && location.isNullOrEmpty()) {
                    getString(R.string.please_upload_error_location)
                } else if (exceptionConfig?.picRequired == "1" && contentView?.uploadStatus?.uploadedUrls.isNullOrEmpty()) {
                    getString(R.string.please_upload_error_pic)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Builds one InTransitReportExceptionUploadModel from the bound view model and sends it with
     * InTransitReportExceptionTask. The waybill id, order list and station depend on the chosen
     * reason.
     */
    private fun submitException() {
        val reportList = arrayListOf<InTransitReportExceptionUploadModel>()
        val localViewModel = contentView?.viewModel
        var waybillId = ""
        var abnormalOrderList: ArrayList<InTransitExceptionOrderModel>? = null
        var stationId: String = ""
        if (viewModel?.reasonModel?.isBackToStation == true) {
            // Back-to-station reports send only the orders marked isRelateChosen, the argument
            // waybill id and the chosen station id, or "" when none is chosen.
            abnormalOrderList = orderModels.filter {
                it.isRelateChosen
            }.mapTo(arrayListOf()) {
                InTransitExceptionOrderModel(
                        it.order_id ?: "",
                        it.sub_order_id ?: ""
                )
            }
            waybillId = getWaybillId()
            stationId = localViewModel?.stationModel?.stationId ?: ""
        } else {
            if (viewModel?.reasonModel?.reasonId == AbnormalReason.Finish.value) {
                // Finish reports send every entry in orderModels whatever its chosen flag, and
                // stationId stays "". Other reasons leave the order list null.
                abnormalOrderList = orderModels.mapTo(arrayListOf()) {
                    InTransitExceptionOrderModel(
                            it.order_id ?: "",
                            it.sub_order_id ?: ""
                    )
                }
            }

            //首次加载是服务器给的运单id  发送给服务器的运单id是选的那个waybillId
            waybillId = localViewModel?.waybillList?.joinToString(separator = ",") {
                // Rows are joined with commas, so rows A and B send "A,B". The getWaybillId
                // fallback applies only when the list itself is null. An empty list yields "",
                // which validateInput rejects before this point.
                it.waybillId
            } ?: getWaybillId()
        }

        // The arguments are the reason id, the description, the uploaded picture URLs (an empty
        // list when there are none), the station id and the order list. Missing text fields become
        // "".
        val exception = InTransitExceptionModel(
                localViewModel?.reasonModel?.reasonId ?: "", localViewModel?.desc ?: "",
                contentView?.uploadStatus?.uploadedUrls ?: arrayListOf(), stationId,
                abnormalOrderList
        )

        // A missing location is sent as "".
        reportList.add(
                InTransitReportExceptionUploadModel(
                        waybillId, location
                        ?: "", exception
                )
        )

        val params = InTransitReportExceptionTask.Parameters(reportList)

        showLoadingDialog()
        MultiThreadManager.with(this)
                .execute(
                        params,
                        InTransitReportExceptionTask::class.java
                ) {
                    dismissLoadingDialog()
                    val result = it.toExtStatus()
                    when (result) {
                        is ApiResult.Success<*> -> {
                            // On success the screen closes before the toast. On failure it stays
                            // open with its input intact so the driver can retry.
                            pop()
                            ToastFacade.showInfo(getString(R.string.report_successfully))
                        }

                        is ApiResult.Failure -> {
                            ToastFacade.showInfo(result.errMsg)
                        }
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 10010 with RESULT_OK updates the location. A cancelled pick keeps the
        // previous address.
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            location = data?.getStringExtra("address")
            // Shows the address on the form, or "" when the extra was absent.
            contentView?.setLocation(location ?: "")
        }
    }

    private fun getProjectId(): String {
        // Reads the key written by newInstance, or "" when the arguments or the key are missing.
        return arguments?.getString("projectId") ?: ""
    }

    private fun getWaybillId(): String {
        return arguments?.getString("waybillId") ?: ""
    }

    /**
     * Requests the task config for the argument waybill. On success it stores exceptionConfig and
     * builds the form. On failure it shows the server errmsg or a fixed fallback text, and
     * initView never runs, so the screen has no form.
     */
    private fun loadConfig() {
        showLoadingDialog()
        val params = QueryConfigTask.Params(getWaybillId())
        MultiThreadManager.with(this)
                .execute(params, QueryConfigTask::class.java) {
                    dismissLoadingDialog()
                    val result = it.toExtStatus()
                    @Suppress("UNCHECKED_CAST")
                    val response = it.response as MotherResultModel<TaskConfigModel>?
                    if (result is ApiResult.Success<*>) {
                        // A null response or null data leaves exceptionConfig null, so neither
                        // location nor pictures are required.
                        exceptionConfig = response?.data?.exceptionConfig
                        initView()
                    } else {
                        ToastFacade.showInfo(
                                response?.errmsg
                                        ?: "网络错误"
                        )
                    }
                }
    }

    /**
     * Fills the reason list, wires the confirm button, creates the form, and, when a waybill
     * argument exists, loads its running order and the delivery orders. The last reason, Other, is
     * built with only an id and a title.
     */
    private fun initView() {
        abnormalReasons.addAll(
                listOf(
                        AbnormalReasonModel(
                                AbnormalReason.BackStation.value,
                                getString(R.string.abnormality_of_back_station),
                                getString(R.string.abnormality_of_back_station_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.Vehicle.value,
                                getString(R.string.abnormality_of_vehicle),
                                getString(R.string.abnormality_of_vehicle_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.Traffic.value,
                                getString(R.string.abnormality_of_traffic),
                                getString(R.string.abnormality_of_traffic_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.Goods.value,
                                getString(R.string.abnormality_of_goods),
                                getString(R.string.abnormality_of_goods_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.Finish.value,
                                getString(R.string.abnormality_of_finish),
                                getString(R.string.abnormality_of_finish_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.AbnormalWeather.value,
                                getString(R.string.abnormality_of_weather),
                                getString(R.string.abnormality_of_weather_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.AbnormalAccident.value,
                                getString(R.string.abnormality_of_accident),
                                getString(R.string.abnormality_of_accident_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.CustomerRequest.value,
                                getString(R.string.abnormality_of_customer),
                                getString(R.string.abnormality_of_customer_desc)
                        ),
                        AbnormalReasonModel(
                                AbnormalReason.Other.value,
                                getString(R.string.abnormality_of_other_conditions)
                        )
                )
        )

        // The confirm button is wired only after the config loads, so a press is never checked
        // against config that has not arrived.
        requireView().findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            checkAndCommit(it)
        }

        val waybillId = getWaybillId()

        // setupView must run before the request is sent, so the asynchronous callback has a
        // viewModel to add the found waybill to.
        setupView()
        // With no waybill argument there is no running-order request and no delivery orders, so
        // the form starts with empty waybill and order lists.
        if (waybillId.isNotEmpty()) {
            showLoadingDialog()
            val params = RunningOrderTask.Parameters(getProjectId())
            MultiThreadManager.with(this)
                    .execute(params, RunningOrderTask::class.java, {
                        dismissLoadingDialog()
                        val result = it.toExtStatus()
                        when (result) {
                            is ApiResult.Success<*> -> {
                                @Suppress("UNCHECKED_CAST")
                                val foundOrder =
                                        (it.response as MotherResultModel<List<RunningOrderModel>>?)?.data
                                                ?.find { ro ->
                                                    ro.waybillId == waybillId
                                                }

                                // No running order matches, so the form is bound with an empty
                                // waybill list and the callback stops.
                                if (foundOrder == null) {
                                    bindViewModel(viewModel)
                                    return@execute
                                }

                                // The found waybill becomes the first row. Its delete callback
                                // removes it and rebinds like the rows from other paths.
                                runningOrder = foundOrder
                                viewModel?.waybillList?.add(
                                        InTransitWaybillItemView.WaybillViewModel(
                                                foundOrder.waybillId ?: "",
                                                foundOrder.startStationName ?: "",
                                                foundOrder.startStationAddress ?: "",
                                                foundOrder.endStationName ?: "",
                                                foundOrder.endStationAddress ?: "",
                                                { orderViewModel ->
                                                    viewModel?.waybillList?.remove(orderViewModel)
                                                    bindViewModel(viewModel)
                                                })
                                )
                                bindViewModel(viewModel)
                            }

                            is ApiResult.Failure -> {
                                ToastFacade.showInfo(result.errMsg)
                            }
                        }
                    })

            // This runs synchronously while the running-order request is still pending. Every
            // delivery option contributes its optionOrderList, each entry built with true as the
            // third argument.
            val list = DeliveryOptionHolder.instance.deliveryOptions
            orderModels.clear()
            list?.forEach {
                it.optionOrderList?.let {
                    orderModels.addAll(it.map { matchOrderInfo ->
                        OrderModel(matchOrderInfo.orderId, matchOrderInfo.subOrderId, true, matchOrderInfo.defaultOrderValue)
                    })
                }
            }

            // The order rows are rebuilt from scratch so they match orderModels exactly, one row
            // per model.
            viewModel?.orderList?.clear()
            val orderViewModels = arrayListOf<InTransitOrderItemView.OrderViewModel>()
            orderModels.forEach {
                orderViewModels.add(InTransitOrderItemView.OrderViewModel(it))
            }
            viewModel?.orderList?.addAll(orderViewModels)
        }

        // This bind shows the reasons and order rows right away. The running-order callback binds
        // again once its waybill row is added.
        bindViewModel(viewModel)
    }

    /**
     * The left button hides the keyboard and pops, and the right button opens ExceptionLogFragment
     * for the argument waybill. Both clicks are recorded with UatuViewTrackingManager.
     */
    override fun onTitleViewCreated(titleView: TitleView) {
        titleView.setTitle(ResourceUtils.getString(R.string.report_the_abnormal_situation))
        titleView.setRightText(ResourceUtils.getString(R.string.exception_log))
        titleView.setLeftClickListener {
            hideSoftInput()
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        titleView.setRightClickListener {
            start(ExceptionLogFragment.newInstance(getWaybillId()))
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        titleView.setRightTextColor(getColor2(R.color.color_1d76df))
    }
}
