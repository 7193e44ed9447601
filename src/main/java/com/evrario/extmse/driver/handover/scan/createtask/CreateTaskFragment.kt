/*
 * Collects box codes from a scanner, checks each one with a server task, and builds the accepted
 * boxes into line, sub-order and box view models that a RecyclerView shows. It then submits those
 * boxes as a create-task request. A scan goes from onScanResult to checkBoxCode, then
 * collectScannedBoxes, then an optional choice dialog, then applyScanResult, and ends in
 * refreshUi. All of these share the `lines` list and the comma-joined `lineIds`. Signature
 * requirements are merged from the lines into `signatureList`. createTaskFlow needs a `receiptId`
 * before it can open the signing screen, and reportLocation fetches it on first use. If creation
 * fails, the groups the server returns are painted red through highlightGroups.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.gone
import app.extensions.marginBottom
import app.extensions.visible
import app.extensions.sf
import app.toast.ToastFacade
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.handover.receipt.AddReceiptSignFragment
import com.evrario.extmse.driver.home.ReportLocationTask
import com.evrario.extmse.driver.home.tasklist.DragButtonView
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel
import com.evrario.extmse.driver.model.BoxModel
import com.evrario.extmse.driver.model.CurTaskDetailModel
import com.evrario.extmse.driver.model.OptionActions
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.PlateNumberModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.model.SignatureOption
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.paging.extreme
import com.evrario.extmse.driver.paging.messageConfirm
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.util.ArrayList
import java.util.LinkedHashMap

class CreateTaskFragment : BaseFragment() {

    /**
     * One candidate match for a scanned code. `lineWaitScanBoxCount` is copied from the line's
     * `remainingNum`. `scanned` is true when `lines` already holds this exact box with `unscanned`
     * set, which is the flag applyScanResult sets on an accepted box.
     */
    data class FilterBoxModel(
        val lineId: String,
        val lineWaitScanBoxCount: Int,
        val orderId: String,
        val subOrderId: String,
        val boxCode: String,
        val showBoxCode: String,
        val scanned: Boolean
    )

    /**
     * Set to true only after a create request succeeds with an empty returned list. Nothing in
     * this class resets it.
     */
    var taskCreated: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_task, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Builds a neutral box entry that is not deletable, not selected and has `unscanned` false.
     * refreshUi does not count it and requestCreateTask does not submit it until applyScanResult
     * changes those flags. Null codes become empty strings.
     */
    private fun createBoxView(
        model: BoxModel,
        onDelete: ((CreateTaskBoxView) -> Unit)? = null
    ): CreateTaskBoxView.BoxViewModel {
        val boxViewModel = CreateTaskBoxView.BoxViewModel(
            model.box_code ?: "",
            R.color.color_333333,
            deletable = false,
            selected = false,
            unscanned = false,
            onDeleteClick = onDelete,
            showBoxCode = model.showBoxCode ?: ""
        )
        return boxViewModel
    }

    /**
     * Maps every box of the sub-order through createBoxView. Adding an order therefore shows all
     * of its boxes, but only the ones applyScanResult later marks count as accepted. The displayed
     * order id comes from `effectiveOrderCode`.
     */
    private fun createOrderView(subOrder: ToScanTaskModel.SubOrderModel): CreateTaskOrderView.OrderViewModel {
        val orderId = subOrder.effectiveOrderCode ?: ""
        val subOrderId = subOrder.subOrderId ?: ""
        val customerOrderCode = subOrder.customerOrderCode ?: ""
        val boxViewModels = subOrder.boxList?.map { createBoxView(it) } ?: emptyList()
        return CreateTaskOrderView.OrderViewModel(
            orderId,
            subOrderId,
            customerOrderCode,
            ArrayList(boxViewModels)
        )
    }

    /**
     * Sub-orders with a null or empty box list are skipped. `totalVolume` is always 0. The empty
     * order list passed to the constructor is replaced right after the view model is built.
     */
    private fun createLineItem(
        line: ToScanTaskModel,
        onDelete: (ScanLineView) -> Unit
    ): ScanLineView.ViewModel {
        val lineId = line.lineId ?: ""
        val originPortName = line.startStation?.stationName ?: ""
        val destPortName = line.endStation?.stationName ?: ""
        val totalVolume = 0
        val orderViewModels = arrayListOf<CreateTaskOrderView.OrderViewModel>()
        val signatureList = line.signatureList
        val lineItem = ScanLineView.ViewModel(
            lineId, originPortName, destPortName, totalVolume, orderViewModels, signatureList, onDeleteClickCallback = onDelete
        )
        val orderViewModelList = line.suborders?.filter {
            !it.boxList.isNullOrEmpty()
        }?.map {
            createOrderView(it)
        } ?: emptyList()
        lineItem.orderViewModels = ArrayList(orderViewModelList)
        return lineItem
    }

    /**
     * Sent with the vehicle-plate request. It holds the line of the most recently accepted scan
     * and becomes null again once `lines` is empty.
     */
    private var currentLineId: String? = null
    fun setCurrentLineId(value: String?) {
        currentLineId = value
    }

    /**
     * Finds the raw line, sub-order and box in the server list by id and returns with no change if
     * any of them is missing. It then reuses or creates the matching view model at each level.
     * Example: box B of line L, order O, scanned while `lines` is empty, adds a new line L whose
     * order O lists every box from the server, but only B is marked accepted and drawn in blue.
     */
    private fun applyScanResult(item: FilterBoxModel, list: List<ToScanTaskModel>) {
        val line = list.firstOrNull { it.lineId == item.lineId } ?: return
        val order = line.suborders?.firstOrNull {
            it.subOrderId == item.subOrderId
        } ?: return
        val box = order.boxList?.firstOrNull {
            it.box_code == item.boxCode
        } ?: return
        var lineViewModel: ScanLineView.ViewModel? =
            lines.firstOrNull { it.lineId == line.lineId }
        if (lineViewModel == null) {
            // deleting a whole line asks for confirmation first
            lineViewModel = this.createLineItem(line) {
                DialogHelper.extreme().messageConfirm(
                    mActivity,
                    message = getString(R.string.confirm_deletion),
                    okClickCallback = { dialogFragment: DialogFragment ->
                        dialogFragment.dismissAllowingStateLoss()
                        removeBox(line.lineId ?: "")
                    }
                ).show()
            }
            lines.add(lineViewModel)
        }
        // These are overwritten on every accepted scan, so the line always shows the waiting count
        // and signature requirements from the latest server response.
        lineViewModel!!.totalWaitScanBoxCount = item.lineWaitScanBoxCount
        lineViewModel!!.signatureLists = line.signatureList
        val orderViewModel =
            lineViewModel!!.orderViewModels.firstOrNull { it.subOrderId == order.subOrderId }
                ?: this.createOrderView(order).also { lineViewModel!!.orderViewModels.add(it) }
        val boxViewModel = orderViewModel.boxViewModels.firstOrNull { it.boxCode == item.boxCode }
            ?: createBoxView(box).also { orderViewModel.boxViewModels.add(it) }
        // Replaced on every scan. It asks for confirmation and then removes just this box,
        // cascading upward through removeBox.
        boxViewModel.onDeleteClick = {
            DialogHelper.extreme().messageConfirm(
                mActivity,
                message = getString(R.string.confirm_deletion),
                okClickCallback = { dialogFragment: DialogFragment ->
                    dialogFragment.dismissAllowingStateLoss()
                    removeBox(line.lineId ?: "", order.subOrderId ?: "", box.box_code ?: "")
                }
            ).show()
        }
        // These flags mark the box as accepted. `unscanned` is the flag refreshUi counts and
        // requestCreateTask submits. `index` holds a colour resource: blue for accepted here, red
        // in highlightGroups.
        boxViewModel.unscanned = true
        boxViewModel.deletable = true
        boxViewModel.selected = true
        boxViewModel.index = R.color.color_app_blue2
        // Signatures are merged again only when this line brings signature requirements of its
        // own.
        if (!line.signatureList.isNullOrEmpty()) {
            mergeSignatures()
        }
        refreshUi()
    }

    /**
     * The adapter reads this list directly by position, and getLines returns the same instance
     * rather than a copy.
     */
    private val lines = ArrayList<ScanLineView.ViewModel>()

    private var selectedPlate: PlateNumberModel? = null

    private var receiptId: String? = null

    /**
     * A null plate restores the "choose the vehicle" label. refreshUi runs because whether a
     * driver can slide depends on a plate being chosen.
     */
    private fun setSelectedPlate(plate: PlateNumberModel?) {
        selectedPlate = plate
        requireView().findViewById<TextView>(ViewIds.choseCarNumTv).text =
            plate?.plateNumber ?: getString(R.string.choose_the_vehicle)
        refreshUi()
    }

    /**
     * Line ids of accepted scans joined by commas, appended once per scan, so repeats are
     * possible: two scans in line L give "L,L". It is sent with every box check. It is cleared
     * only when no lines remain, so removing one line among several leaves its id in the string.
     */
    var lineIds = StringBuilder()
        private set
    private val plateNumbers = ArrayList<PlateNumberModel>()
    /**
     * Read once when the fragment is created. The code only acts on the values "driver" and
     * "operator".
     */
    private var userRole: String? = DriverSession.getDriverType()

    /**
     * With no sub-order id and no box code, the whole line is removed. Otherwise one box is
     * removed and the change cascades upward: an order left with no boxes is dropped, and a line
     * left with no orders is dropped. Any id that is not found returns without a UI refresh.
     * Signatures are merged again when the removed line carried some or when nothing remains.
     */
    private fun removeBox(lineId: String?, subOrderId: String? = null, boxCode: String? = null) {
        val lineIndex = lines.indexOfFirst { it.lineId == lineId }
        if (lineIndex < 0) return
        if (subOrderId.isNullOrEmpty() && boxCode.isNullOrEmpty()) {
            val hasSignature = !lines[lineIndex].signatureLists.isNullOrEmpty()
            lines.removeAt(lineIndex)
            // Removing the last line resets the current line, the accumulated line ids and the
            // chosen plate.
            if (lines.size == 0) {
                currentLineId = null
                lineIds.setLength(0)
                setSelectedPlate(null)
            }
            if (hasSignature || lines.size == 0) {
                mergeSignatures()
            }
            refreshUi()
            return
        }

        val orderViewModels = lines[lineIndex].orderViewModels
        val orderVmIndex = orderViewModels.indexOfFirst { it.subOrderId == subOrderId }
        if (orderVmIndex < 0) return
        val orderViewModel = orderViewModels[orderVmIndex]

        val boxVmIndex = orderViewModel.boxViewModels.indexOfFirst { it.boxCode == boxCode }
        if (boxVmIndex < 0) return

        orderViewModel.boxViewModels.removeAt(boxVmIndex)
        if (orderViewModel.boxViewModels.isEmpty()) {
            orderViewModels.removeAt(orderVmIndex)
        }
        if (orderViewModels.isEmpty()) {
            val hasSignature = !lines[lineIndex].signatureLists.isNullOrEmpty()
            lines.removeAt(lineIndex)
            if (lines.size == 0) {
                currentLineId = null
                lineIds.setLength(0)
                setSelectedPlate(null)
            }
            if (hasSignature || lines.size == 0) {
                mergeSignatures()
            }
        }
        refreshUi()
    }

    /**
     * Matches the code against both `box_code` and `customer_box_code` in every line and
     * sub-order, so one code can hit several boxes. With no hit it reports a failure. If every hit
     * is already accepted it reports a repeated scan. A single new hit is applied directly.
     * Several hits open a dialog listing each order id with its scanned flag.
     */
    private fun collectScannedBoxes(code: String, list: List<ToScanTaskModel>) {
        val filteredList = ArrayList<FilterBoxModel>()
        list.forEach { line ->
            line.suborders?.forEach { order ->
                order.boxList?.filter { it.box_code == code || it.customer_box_code == code }?.forEach { box ->
                    val isSelected = lines.any {
                        it.lineId == line.lineId && it.orderViewModels.any {
                            it.subOrderId == order.subOrderId && it.boxViewModels.any {
                                it.boxCode == box.box_code && it.unscanned
                            }
                        }
                    }
                    filteredList.add(FilterBoxModel(line.lineId ?: "", line.remainingNum ?: 0, order.effectiveOrderCode ?: "", order.subOrderId ?: "", box.box_code ?: "", box.showBoxCode ?: "", isSelected))
                }
            }
        }

        if (filteredList.isEmpty()) {
            context?.let { playRawAudio(it, R.raw.scan_error) }
            ToastFacade.showToast(getString(R.string.scanning_failed))
            return
        }
        val firstUnscan = filteredList.firstOrNull { !it.scanned }
        if (firstUnscan == null) { // 已经全部扫描过了
            context?.let { playRawAudio(it, R.raw.scan_error) }
            ToastFacade.showToast(getString(R.string.scanned_repeated))
            return
        }

        // Reaching this point means the only match is not yet accepted, so index 0 and `last()`
        // are the same entry.
        if (filteredList.size == 1) {
            context?.let { playRawAudio(it, R.raw.beep) }
            ToastFacade.showToast(getString(R.string.scanned_successfully))
            applyScanResult(filteredList.get(0), list)
            setCurrentLineId(filteredList.last().lineId)
            if (lineIds.isEmpty()) {
                lineIds.append(filteredList.last().lineId)
            } else {
                lineIds.append(",${filteredList.last().lineId}")
            }
            return
        }

        val options = ArrayList<Pair<String, Boolean>>()
        filteredList.forEach {
            options.add(Pair(it.orderId, it.scanned))
        }
        // The selected index points back into `filteredList`, which has the same order as
        // `options`. The line is recorded the same way as in the single-match case.
        val dialog = DuplicateOrderSelectDialog(mActivity, options, { index ->
            applyScanResult(filteredList.get(index), list)
            setCurrentLineId(filteredList[index].lineId)
            if (lineIds.isEmpty()) {
                lineIds.append(filteredList[index].lineId)
            } else {
                lineIds.append(",${filteredList[index].lineId}")
            }
        }, {
            // 取消
        })
        dialog.show()
    }

    /**
     * Receives the line groups returned by a failed creation. A group with no sub-orders paints
     * every box of its line red. Otherwise only the box codes listed for each sub-order are
     * painted red. In both cases those boxes can be deleted straight away, without the
     * confirmation used in applyScanResult.
     */
    private fun highlightGroups(list: List<GenTaskModel>) {
        list.filter {
            this.isGroupEmpty(it)
        }.forEach {
            val line = lines.firstOrNull { line -> line.lineId == it.lineId }
            line?.let {
                it.orderViewModels.forEach { order ->
                    order.boxViewModels.forEach { box ->
                        box.selected = true
                        box.index = R.color.color_app_red
                        box.onDeleteClick = {
                            removeBox(line.lineId, order.subOrderId, box.boxCode)
                        }
                    }
                }
            }
        }

        val nonEmptyGroups = list.filter {
            !this.isGroupEmpty(it)
        }
        lines.forEach { lineVm ->
            lineVm.orderViewModels.forEach { orderVm ->
                orderVm.boxViewModels.forEach { boxVm ->
                    val subOrders = nonEmptyGroups.firstOrNull { group ->
                        group.lineId == lineVm.lineId
                    }?.subOrders
                    // Codes are matched within the group for the same line and the same sub-order.
                    val boxCodes = subOrders?.firstOrNull { subOrder -> subOrder.subOrderId == orderVm.subOrderId }?.boxCodes
                    val index = boxCodes?.indexOf(boxVm.boxCode)
                    // A null or -1 index means the box is not listed. A matched code is removed
                    // from the response list, so each listed code marks at most one box. Example:
                    // a group for L with order O and codes [B1] marks B1 red and leaves the list
                    // empty.
                    if ((index ?: -1) >= 0) {
                        boxCodes?.removeAt(index ?: 0)
                        boxVm.selected = true
                        boxVm.index = R.color.color_app_red
                        boxVm.onDeleteClick = {
                            removeBox(lineVm.lineId, orderVm.subOrderId, boxVm.boxCode)
                        }
                    }
                }
            }
        }

        refreshUi()
    }

    private fun isGroupEmpty(group: GenTaskModel) = group.subOrders.isNullOrEmpty()

    /**
     * Replaces `plateNumbers` with the vehicles for `currentLineId`. The picker opens only when
     * the list is non-empty and `showPicker` is true. An empty list shows a warning instead. The
     * loading dialog is dismissed before the result is handled.
     */
    private fun loadVehicles(showPicker: Boolean = true) {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                GetVehiclePlateNumberTask.Params(currentLineId),
                GetVehiclePlateNumberTask::class.java
            ) { task ->
                dismissLoadingDialog()
                val appResult = task.toExtStatus()
                when (appResult) {
                    is ApiResult.Success -> {
                        plateNumbers.clear()
                        plateNumbers.addAll(task.response!!.data ?: ArrayList())
                        if (plateNumbers.isNotEmpty()) {
                            if (showPicker) {
                                showPlatePicker()
                            }
                            return@execute
                        }
                        ToastFacade.showWarning(getString(R.string.no_optional_vehicle))
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(appResult.errMsg)
                    }
                }
            }
    }

    /**
     * The accumulated `lineIds` go along with the code. A successful response with null data does
     * nothing. A failure plays the error sound and shows the server message, or a generic failure
     * text when there is none.
     */
    private fun checkBoxCode(code: String) {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                CheckCreateBoxCodeTask.Parameters(code, lineIds.toString()),
                CheckCreateBoxCodeTask::class.java
            ) { task ->
                dismissLoadingDialog()
                when (val appResult = task.toExtStatus()) {
                    is ApiResult.Success -> {
                        task.response?.data?.let {
                            collectScannedBoxes(code, it)
                        }
                    }
                    is ApiResult.Failure -> {
                        context?.let { playRawAudio(it, R.raw.scan_error) }
                        val errMsg =
                            task.response?.errmsg ?: getString(R.string.scanning_failed)
                        ToastFacade.showToast(errMsg)
                    }
                }
            }
    }

    /**
     * Public entry point for scanner results. A null code gives error feedback and sends no
     * request.
     */
    fun onScanResult(code: String?) {
        if (code != null) {
            checkBoxCode(code)
        } else {
            context?.let { playRawAudio(it, R.raw.scan_error) }
            ToastFacade.showToast(getString(R.string.scanning_failed))
        }
    }

    fun getLines(): ArrayList<ScanLineView.ViewModel> = lines

    /**
     * Signature requirements merged from the lines. Entries are replaced by the data
     * AddReceiptSignFragment sends back, and `signatureUrlList` holds the image URLs from the same
     * screen.
     */
    private val signatureList by lazy {
        ArrayList<SignatureData>()
    }

    private val signatureUrlList by lazy {
        ArrayList<String>()
    }

    /**
     * False when no signatures are required. Otherwise it is true only when every entry has a
     * non-empty URL. Example: two entries with one URL gives false.
     */
    private fun allSignaturesUploaded(): Boolean {
        if (signatureList.isEmpty()) return false
        return signatureList.filter {
            !it.url.isNullOrEmpty()
        }.let {
            return it.size == signatureList.size
        }
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(mActivity)
            // Each row binds one line view model by position. A fresh ScanLineView is created per
            // holder, with full width and wrap-content height.
            adapter = object : RecyclerView.Adapter<LineViewHolder>() {
                override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
                    holder.scanLineView.viewModel = lines[position]
                    holder.scanLineView.sf().marginBottom(5f)
                }

                override fun getItemCount(): Int {
                    return lines.size
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): LineViewHolder {
                    val view = ScanLineView(parent.context)
                    val lp = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    view.layoutParams = lp
                    return LineViewHolder(view)
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.choseCarNumTv)!!.setOnClickListener {
            loadVehicles()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The slide action is handed to InitViewSubmitRequest together with this fragment.
        requireView().findViewById<DragButtonView>(ViewIds.dragButtonView) .apply {
            setSliderText(getString(R.string.slide_to_obtain_task))
            onScrollBtnToggle = InitViewSubmitRequest(this@CreateTaskFragment)
        }
        // Any role other than "driver" or "operator" keeps the visibility set in the layout.
        requireView().findViewById<TextView>(ViewIds.choseCarNumTv) .let {
            if (userRole == "driver"){
                it.visibility = View.VISIBLE
            }else if (userRole == "operator"){
                it.visibility = View.GONE
            }
        }

        // The signature area opens the signing flow only when at least one signature is required.
        requireView().findViewById<ConstraintLayout>(ViewIds.suffixCl).setOnClickListener {
            if (hasSignatures()){
                createTaskFlow()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        refreshUi()
    }

    private fun hasSignatures() = signatureList.isNotEmpty()

    /**
     * Guards come first. A driver must have chosen a vehicle, and if signatures are required every
     * one must already have a URL. Signature data and URLs are serialized together with Gson. Only
     * boxes with `unscanned` set are submitted, and orders or lines left without any are dropped.
     * A missing vehicle or signature string is sent as an empty string.
     */
    internal fun requestCreateTask() {
        val vehicleId = selectedPlate?.vehicleId
        if (userRole == "driver" && vehicleId == null) {
            ToastFacade.showToast(getString(R.string.please_choose_the_vehicle))
            return
        }
        if (hasSignatures() && !allSignaturesUploaded()) {
            ToastFacade.showWarning(getString(R.string.create_task_without_electronic_signature))
            return
        }
        var signaturesStr: String? = null
        if (hasSignatures()) {
            val dataList = ArrayList(signatureList)
            val urlList = ArrayList(signatureUrlList)
            val models = GentaskSignInImgsModel(dataList, urlList)
            signaturesStr = Gson().toJson(models)
        }
        // This local list shadows the `lines` field. `this.lines` refers to the view models.
        val lines = ArrayList<GenTaskModel>()
        this.lines.forEach { line ->
            val gtLine = GenTaskModel(line.lineId, ArrayList())
            line.orderViewModels.forEach { order ->
                val gtOrder = GenTaskOrderModel(order.subOrderId, ArrayList())
                order.boxViewModels.forEach { box ->
                    if (box.unscanned) {
                        gtOrder.boxCodes?.add(box.boxCode)
                    }
                }
                if (!gtOrder.boxCodes.isNullOrEmpty()) {
                    gtLine.subOrders?.add(gtOrder)
                }
            }
            if (!gtLine.subOrders.isNullOrEmpty()) {
                lines.add(gtLine)
            }
        }
        // Nothing accepted means there is nothing to submit, so the user is asked to scan or enter
        // a code.
        if (lines.isEmpty()) {
            ToastFacade.showToast(getString(R.string.please_scan_or_input_box_code))
            return
        }
        val extra  = UatuExtraInfoModel(line_id = lines.map{ it.lineId ?: "" })
        StatLogger.logStat(context!!, "gettaskpg.createtask click 扫码-获取任务右滑生成任务", extra)
        showLoadingDialog()
        val params = CreateTaskTask.Parameters(lines, vehicleId ?: "", signaturesStr ?: "")
        MultiThreadManager.with(this)
            .execute(params, CreateTaskTask::class.java) { task ->
                dismissLoadingDialog()
                val appResult = task.toExtStatus()
                // A success with an empty returned list means the task was created. The lines are
                // cleared, mergeSignatures then empties both signature lists, and the plate is
                // reset. `lineIds` and `currentLineId` are left as they are. A success that
                // returns a list, or any failure, passes the returned groups to highlightGroups.
                val lineModels = when (appResult) {
                    is ApiResult.Success -> {
                        val data = task.response?.data?.list
                        if (data.isNullOrEmpty()) {
                            ToastFacade.showToast(getString(R.string.generate_task_succeeded))
                            StatLogger.logStat(context!!, "gettaskpg.createtask.suc show 扫码-获取任务发车成功toast")
                            this.lines.clear()
                            mergeSignatures()
                            setSelectedPlate(null)
                            refreshUi()
                            this.taskCreated = true
                            return@execute
                        }
                        val msg = task.response?.data?.message ?: getString(R.string.build_task_failed)
                        ToastFacade.showToast(msg)
                        task.response?.data?.list ?: emptyList()
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showToast(appResult.errMsg)
                        task.response?.data?.list ?: emptyList()
                    }
                    else -> return@execute
                }
                highlightGroups(lineModels)
            }
    }

    /**
     * Rebuilds `signatureList` from every line's requirements, keeping one entry per signature
     * type value in first-seen order. Example: line A needs X and Y and line B needs Y and Z,
     * giving X, Y, Z. An existing entry of the same type is reused, so a URL that was already
     * captured survives. A null type is keyed by an empty string.
     */
    private fun mergeSignatures() {
        val list = ArrayList<SignatureData>()
        val tags = LinkedHashMap<String, Boolean>()
        lines.forEach {
            it.signatureLists?.forEach { signature ->
                if (tags[signature.signatype?.value ?: ""] == true) return@forEach
                val item = signatureList.firstOrNull { item ->
                    item.signatype == signature.signatype
                }
                list.add(item ?: signature)
                tags[signature.signatype?.value ?: ""] = true
            }
        }
        signatureList.clear()
        signatureList.addAll(list)
        // The URL list is dropped only when no signatures remain at all.
        if (signatureList.isEmpty()) {
            signatureUrlList.clear()
        }
    }

    /**
     * Preselects the currently chosen plate, or the first plate when it is not in the list.
     */
    private fun showPlatePicker() {
        val selectedIndex = plateNumbers.indexOfFirst {
            it.vehicleId == selectedPlate?.vehicleId
        }
        val index = if (selectedIndex == -1) {
            0
        } else {
            selectedIndex
        }
        CarNumberPopup(mActivity, plateNumbers, index, {
            setSelectedPlate(it)
        }).showAtLocation(activity!!.window!!.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * On success `receiptId` becomes the last entry's address, or an empty string. Either way it
     * is non-null, so the createTaskFlow call that follows goes on to the signing screen instead
     * of requesting the location again.
     */
    private fun reportLocation() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(ReportLocationTask.Params(), ReportLocationTask::class.java) { task ->
                dismissLoadingDialog()
                val appResult = task.toExtStatus()
                when (appResult) {
                    is ApiResult.Success -> {
                        receiptId = task.response?.data?.lastOrNull()?.address ?: ""
                        createTaskFlow()
                    }
                    is ApiResult.Failure -> {
                        val msg =
                            task.response?.errmsg ?: getString(R.string.network_link_error)
                        ToastFacade.showWarning(msg)
                    }
                }
            }
    }


    /**
     * `receiptId` is fetched once and then kept for the life of the fragment. Only lines that have
     * signature requirements contribute orders. If the parent is not a BaseFragment, nothing
     * opens.
     */
    private fun createTaskFlow() {
        if (receiptId == null) {
            reportLocation()
            return
        }
        val orders = ArrayList<OrderModel>()
        lines.forEach {
            if (!it.signatureLists.isNullOrEmpty()){
                it.orderViewModels.forEach { order ->
                    orders.add(
                        OrderModel(
                            order_id = order.orderId,
                            sub_order_id = order.subOrderId,
                            customer_order_code = order.customerOrderCode
                        )
                    )
                }
            }
        }

        val option = SignatureOption(this.signatureList, "1")
        val actions = OptionActions(signature = option)
        val detailModel = CurTaskDetailModel()

        (parentFragment as? BaseFragment)?.start(
            AddReceiptSignFragment.newInstance(
                AddReceiptSignFragment.ReceiptOriginType.CREATE_TASK,
                actions,
                detailModel,
                receiptId,
                orders,
                signatureUrlList,
                {_, imgs, signes ->
                    if (signes != null) {
                        this.signatureList.clear()
                        this.signatureList.addAll(signes)
                    }
                    if (imgs != null) {
                        this.signatureUrlList.clear()
                        this.signatureUrlList.addAll(imgs)
                    }
                    refreshUi()
                }
            )
        )
    }

    /**
     * Redraws the whole list and switches between the empty text and the list. It counts boxes
     * with `unscanned` set and shows or hides the signature area. A driver can slide only with at
     * least one counted box and a chosen plate, and an operator needs only a counted box. Example:
     * three accepted boxes in two lines show "（3）" next to the count and "(2)" on the slider,
     * because the slider shows the number of lines.
     */
    private fun refreshUi() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter?.notifyDataSetChanged()

        requireView().findViewById<TextView>(ViewIds.emptyTv).let {
            if (lines.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(ViewIds.listCl).sf().gone()
                it.sf().visible()
            } else {
                it.sf().gone()
                requireView().findViewById<ConstraintLayout>(ViewIds.listCl).sf().visible()
            }
        }

        var unScannedBoxCount = 0
        lines.forEach { lineVm ->
            lineVm.orderViewModels.forEach { orderVm ->
                orderVm.boxViewModels.forEach { boxVm ->
                    if (boxVm.unscanned) {
                        unScannedBoxCount++
                    }
                }
            }
        }

        if (hasSignatures()) {
            requireView().findViewById<ConstraintLayout>(ViewIds.signatureCl).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.middleIconCl).visibility = if (allSignaturesUploaded()) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(ViewIds.reSignTv).text = if (allSignaturesUploaded()) getString(R.string.resign) else getString(R.string.add)
        }else{
            requireView().findViewById<ConstraintLayout>(ViewIds.signatureCl).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.middleIconCl).visibility = View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.scanCountTv).let {
            it.text = getString(
                R.string.scaned_boxes
            ) + "（$unScannedBoxCount）"
        }

        requireView().findViewById<DragButtonView>(ViewIds.dragButtonView).apply {
            val isSlidable = (userRole == "driver" && unScannedBoxCount > 0 && selectedPlate != null) || ((userRole == "operator" && unScannedBoxCount > 0))
            isSlidable?.let {
                this.slidable = it
            }
            setSliderText(if (unScannedBoxCount > 0)
                "${getString(R.string.slide_to_obtain_task)}(${lines.size})"
            else getString(R.string.slide_to_obtain_task))
        }
    }

    /**
     * Back handling is delegated to AddReceiptSignFragment while it is the top fragment. Otherwise
     * this fragment does not handle the back press.
     */
    override fun getOnBackPressSupport(): Boolean {
        return (topFragment as? AddReceiptSignFragment)?.onBackPressSupport ?: false
    }

    companion object {
        fun newInstance(): CreateTaskFragment {
            return CreateTaskFragment()
        }
    }
}
