/*
 * Lets the user build a list of sub-order and box-code relations for one abnormal handover item,
 * by camera scan, manual entry or picking from a popup. The arguments carry the order list, the
 * relations chosen so far and an item id as JSON. onViewCreated decodes them, starts the embedded
 * scanner and wires up the views. Every path (scan, manual add, popup confirm, delete, server
 * verify) changes the shared currentRelations list in place and then calls refreshView to rebuild
 * the flat adapter rows. Commit posts the relations as event 801 for the item id and pops the
 * screen.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.toast.ToastFacade
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.VerifyAbnormalRelationCodeTask
import com.evrario.extmse.driver.handover.scan.createtask.DuplicateOrderSelectDialog
import com.evrario.extmse.driver.handover.scan.createtask.GenTaskOrderModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeListModel
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_abnormal_boxcode_scan.*
import java.io.IOException

class AbnormalScanFragment : BaseFragment(), ScanFragment.ScanListener {

    companion object {
        /**
         * The three argument keys written here must match the keys read back in onViewCreated.
         * Both lists are stored as Gson JSON strings rather than parcelables.
         */
        fun newInstance(orderInfoModelList: ArrayList<OrderInfoModel>, currentRelationCodes: ArrayList<VerifyBoxOrderCodeItemModel>, currentItemId: Int): AbnormalScanFragment {
            val fragment = AbnormalScanFragment()
            fragment.arguments = Bundle().apply {
                putString("intent_total_order_list_json", Gson().toJson(orderInfoModelList))
                putString("intent_current_relation_codes_json", Gson().toJson(currentRelationCodes))
                putInt("current_item_id", currentItemId)
            }
            return fragment
        }
    }

    /**
     * Set by setupScanner from ScanLauncher.launch, so it is null before that runs; every use goes
     * through a null-safe call.
     */
    private var scanner: TitleBarFragment? = null
    /**
     * Results from the listener path are always handled as box codes, never as sub-order numbers.
     */
    override fun onScanned(scanCode: String) {
        handleScannedCode(scanCode, isScanResult = true, relateType = RelateType.boxCode)
    }

    /**
     * Back press pops without posting event 801, so relations collected here are not passed on;
     * returning true marks the press as handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_abnormal_boxcode_scan, container, false)
    }

    override fun onDestroyView() {
        // Unregisters before the views go away so the scanner cannot call back into handlers that
        // touch destroyed views.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Relations are restored before initView, so the adapter is still null and setItems is
        // skipped here; initView calls refreshView again once the adapter exists. A parse
        // exception falls back to an empty list.
        updateCurrentRelations(try {
            Gson().fromJson(arguments?.getString("intent_current_relation_codes_json"), object : TypeToken<ArrayList<VerifyBoxOrderCodeItemModel>>() {}.type)
        } catch (e: Exception) {
            ArrayList<VerifyBoxOrderCodeItemModel>()
        })
        totalOrders = try {
            Gson().fromJson(arguments?.getString("intent_total_order_list_json"), object : TypeToken<ArrayList<OrderInfoModel>>() {}.type)
        } catch (e: Exception) {
            ArrayList<OrderInfoModel>()
        }
        // Falls back to -1 when the argument is absent or arguments is null.
        currentItemId = arguments?.getInt("current_item_id", -1) ?: -1

        setupScanner()
        initView()
        initAction()
    }


    //region 扫描
    //初始化扫描
    private fun setupScanner() {
        // Scales a 340-unit frame from a 375 dp-wide design to the real screen width. For example,
        // on a 412 dp screen the scale is 412/375 ≈ 1.0987, and frameX = round(340 × 1.0987) =
        // 374.
        val width = ScreenUtils.getScreenWidth(context)
        val scaleWidthScreen = px2dpApp(width.toFloat()) * 1F / 375F
        val frameX = Math.round(340F * scaleWidthScreen)
        val heightExpand = 163F
        val scanOption =
                ScannerOptions.Builder().apply {
                    setTipText("")
                    setFrameRatio(frameX.toFloat(), heightExpand)
                    setScanRectWidth(62F)
                    setLaserThickness(4F)
                    setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
                    setFrameColor(resources.getColor(R.color.color_00aeff))
                    setCornerLength(26F)
                }.build()

        // The result lambda hands every scan result to onScanComplete and then returns false
        // whatever that returns. The last lambda handles clicks on the title bar's right view.
        scanner = ScanLauncher.launch(
                this,
                TitleBarFragment::class.java,
                R.id.scannerContainer,
                scanOption,
                { resultType -> onScanComplete(resultType); false },
                null,
                {
                    onTitleRightViewClick()
                })

        scanner?.run {
            addScanListener(this@AbnormalScanFragment)
        }
    }

    /**
     * Toggles between scan mode and manual input. The text returned by openGallery() decides which
     * panel to show, and the right text is then set to the other mode's label. Any other text
     * leaves the panels alone and sets the label to the scan text.
     */
    private fun onTitleRightViewClick() {
        val scanTxt = getString(R.string.scan_code)
        val manualInputTxt = getString(R.string.input_manually_short_name)
        // Returns early if the scanner has not been created yet.
        val status = scanner ?: return
        val currentText = status.openGallery()
        when (currentText) {
            scanTxt -> {
                hideManualInput()
            }
            manualInputTxt -> {
                showManualInput()
            }
            else -> {
            }
        }
        status.setRightText(
                when (currentText) {
                    scanTxt -> {
                        manualInputTxt
                    }
                    manualInputTxt -> {
                        scanTxt
                    }
                    else -> {
                        scanTxt
                    }
                }
        )
    }

    private fun showManualInput() {
        // The camera preview is paused while typing. The top margin and the height change by the
        // same value, so the panel's bottom edge stays 265 dp below the container top.
        scanner?.onPause()
        (manualInputContainerCl.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            setMargins(0, scanner?.addMenuItems() ?: 0, 0, 0)
            height = dp2pxApp(265F) - (scanner?.addMenuItems() ?: 0)
        }
        manualInputContainerCl.visibility = View.VISIBLE
    }

    /**
     * Resumes the preview that showManualInput paused.
     */
    private fun hideManualInput() {
        scanner?.onResume()
        manualInputContainerCl.visibility = View.GONE
    }
    //endregion

    //region 初始化
    private fun initAction() {
        // The icon's selected state is what decides the toggle; the text label and the torch are
        // set to follow it.
        llFlashlightSwitch.setOnClickListener {
            if (ivFlashlightSwitch.isSelected) {
                ivFlashlightSwitch.isSelected = false
                tvFlashlightSwitch.isSelected = false
                tvFlashlightSwitch.text = getString(R.string.tap_to_light_up)
                scanner?.run {
                    setTorchEnabled(false)
                }
            } else {
                ivFlashlightSwitch.isSelected = true
                tvFlashlightSwitch.isSelected = true
                tvFlashlightSwitch.text = getString(R.string.tap_to_close)
                scanner?.run {
                    setTorchEnabled(true)
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        commitTv.setOnClickListener {
            // Posted before pop so the receiver gets the final list. The commit button is only
            // enabled when refreshView has built at least one row.
            EventPoster.postData(801, currentItemId.toString(), Gson().toJson(currentRelations))
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun initView() {
        rvScannedInfoList.layoutManager = LinearLayoutManager(rvScannedInfoList.context)
        // Delete taps on adapter rows come back as RelationOrderBoxType items and are routed to
        // deleteTargetItem.
        adapter = DeleteCodeAdapter {
            deleteTargetItem(it)
        }
        rvScannedInfoList.adapter = adapter
        refreshView(currentRelations)
        setupCodeTypeViews()
    }
    //endregion

    private var adapter: DeleteCodeAdapter? = null
    /**
     * Source for local matching and for the popup. It is never modified here; openRelateSelect
     * works on a deep copy.
     */
    private var totalOrders = ArrayList<OrderInfoModel>()
    /**
     * Working list that every add, merge and delete changes in place. It is replaced only by
     * updateCurrentRelations.
     */
    private var currentRelations = ArrayList<VerifyBoxOrderCodeItemModel>()
    private var currentItemId: Int = -1

    private fun updateCurrentRelations(relations: ArrayList<VerifyBoxOrderCodeItemModel>) {
        currentRelations = relations
        refreshView(currentRelations)
    }

    /**
     * The selected state of orderCodeTypeTv is the only record of the chosen mode. The add-input
     * and select-add handlers read it to pick a RelateType.
     */
    private fun setupCodeTypeViews() {
        boxCodeTypeContainerLin.setOnClickListener {
            boxCodeTypeSelectFlagView.visibility = View.VISIBLE
            orderCodeTypeSelectFlagView.visibility = View.INVISIBLE
            boxCodeTypeTv.isSelected = true
            selectAddBtnTv.text = getString(R.string.select_box_code_to_add)
            orderCodeTypeTv.isSelected = false
            codeInputEt.hint = getString(R.string.please_input_box_code)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        orderCodeTypeContainerLin.setOnClickListener {
            boxCodeTypeSelectFlagView.visibility = View.INVISIBLE
            orderCodeTypeSelectFlagView.visibility = View.VISIBLE
            boxCodeTypeTv.isSelected = false
            orderCodeTypeTv.isSelected = true
            selectAddBtnTv.text = getString(R.string.select_order_to_add)
            codeInputEt.hint = getString(R.string.please_input_the_sub_order_number)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Makes box code the default mode on entry. This also sends one click-tracking event.
        boxCodeTypeContainerLin.performClick()

        addInputCodeTv.setOnClickListener {
            // Empty input is ignored. The text is used exactly as typed, without trimming.
            if (!codeInputEt.text.isNullOrEmpty()) {
                val input = codeInputEt.text.toString()
                handleScannedCode(input, isScanResult = false, relateType = if (orderCodeTypeTv.isSelected) RelateType.suborderCode else RelateType.boxCode)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        selectAddBtnTv.setOnClickListener {
            openRelateSelect(if (orderCodeTypeTv.isSelected) RelateType.suborderCode else RelateType.boxCode)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * The toast wording depends on whether the code was scanned or typed. Only manual entry in
     * sub-order mode reaches the suborderCode branch.
     */
    private fun handleScannedCode(scanCode: String, isScanResult: Boolean, relateType: RelateType) {
        val code = getString(if (isScanResult) R.string.scan_code else R.string.input)
        val yiScanned = getString(if (isScanResult) R.string.yisao else R.string.finish_inputing)
        when (relateType) {
            RelateType.suborderCode -> {
                // A sub-order that is already related gives an error toast and sound, and the
                // preview restarts after 1 s.
                if (currentRelations.any { it.subOrderId == scanCode }) {
                    ToastFacade.showInfo("${getString(R.string.the_order_number)}$yiScanned，${getString(R.string.please_re)}$code！")
                    playRawSound(R.raw.scan_error)
                    scanner?.restartPreviewAfterDelay(1000L)
                } else {
                    // A sub-order found locally is added at once with an empty box list. The code
                    // is then also sent for verification as a box code, whether or not it matched
                    // locally.
                    totalOrders.find { it.subOrderId == scanCode }?.let {
                        currentRelations.add(VerifyBoxOrderCodeItemModel(it.orderId, it.subOrderId, ArrayList(), it.customerOrderCode))
                        refreshView(currentRelations)
                    }
                    relateBoxCode(scanCode)//子单号同时按箱码校验
                }
            }
            RelateType.boxCode -> {
                // Collects the orders that have a delivery box whose customer_box_code or
                // scan_code equals the code. An order with a null delivery list is not matched.
                val checkedList = totalOrders.filter {
                    it.deliveryList?.any { boxModel ->
                        boxModel.customer_box_code == scanCode || boxModel.scan_code == scanCode
                    } == true
                }

                val boxes = ArrayList<FilterBoxModel>()

                // Each candidate is marked scanned if the current relations already hold that
                // sub-order with a box whose box_code or customer_box_code equals the code.
                checkedList.forEach { model ->
                    val relatedBox = currentRelations.find { relation ->
                        relation.subOrderId == model.subOrderId && relation.boxList?.any { box -> box.box_code == scanCode || box.customer_box_code == scanCode } == true
                    }
                    val relatedBoxModel = FilterBoxModel(model.subOrderId ?: "", model.defaultOrderValue
                            ?: "", scanCode, relatedBox != null)
                    boxes.add(relatedBoxModel)
                }
                // Four outcomes: no candidate means scan failed; all candidates already scanned
                // means repeated scan; two or more candidates with at least one unscanned opens a
                // chooser; a single unscanned candidate is related directly. Example: a code found
                // in two orders, one already related, gives size 2 with one unscanned, so the
                // chooser opens and shows both with their flags.
                if (boxes.isEmpty()) {
                    ToastFacade.showToast(getString(R.string.scanning_failed))
                    context?.let { playRawAudio(it, R.raw.scan_error) }
                    scanner?.restartPreviewAfterDelay(2000L)
                } else if (boxes.find { !it.scanned } == null) {
                    ToastFacade.showToast(getString(R.string.scanned_repeated))
                    context?.let { playRawAudio(it, R.raw.scan_error) }
                    scanner?.restartPreviewAfterDelay(2000L)
                } else if (boxes.size > 1) {
                    context?.let { playRawAudio(it, R.raw.beep) }
                    // The chooser's first callback relates the picked index. Its second callback
                    // restarts the preview after 2 s.
                    DuplicateOrderSelectDialog(mActivity, boxes.map { Pair(it.orderId, it.scanned) }.toMutableList(), { index ->
                        relateCodes(boxes[index].subOrderId, scanCode)
                    }, { scanner?.restartPreviewAfterDelay(2000L) }).show()
                } else {
                    relateCodes(boxes[0].subOrderId, scanCode)
                }
            }
        }
    }

    /**
     * Sends the code alone, without a sub-order. relateCodes below sends the sub-order together
     * with the box code. Both verify as box type.
     */
    private fun relateBoxCode(scanCode: String) {
        verifyRelations(listOf(GenTaskOrderModel(scanCode)), RelateType.boxCode)
    }

    private fun relateCodes(suborderId: String, scanCode: String) {
        verifyRelations(listOf(GenTaskOrderModel(suborderId, mutableListOf(scanCode))), RelateType.boxCode)
    }

    /**
     * Deleting an order row removes the whole relation, boxes included. Deleting a box row removes
     * only the boxes with that box_code from the matching relation. Targets that are not found are
     * ignored.
     */
    private fun deleteTargetItem(target: RelationOrderBoxType) {
        when (target) {
            is RelationOrderBoxType.OrderCodeItem -> {
                currentRelations.find { it.subOrderId == target.subOrderId }?.let {
                    currentRelations.remove(it)
                }
            }
            is RelationOrderBoxType.BoxCodeItem -> {
                currentRelations.find { it.subOrderId == target.subOrderId }?.boxList?.removeAll { it.box_code == target.boxCode }
            }
        }
        refreshView(currentRelations)
    }

    private fun openRelateSelect(type: RelateType) {
        // A Gson round trip makes a deep copy, so removing orders and delivery boxes below leaves
        // totalOrders untouched.
        val targets = Gson().fromJson<ArrayList<OrderInfoModel>>(Gson().toJson(totalOrders), object : TypeToken<ArrayList<OrderInfoModel>>() {}.type)
        val selectableOrders = ArrayList<SelectRelatePopup.SelectableOrderModel>()
        when (type) {
            // In sub-order mode, orders that are already related are not offered again.
            RelateType.suborderCode -> {
                currentRelations.forEach {
                    targets.removeAll { orderInfoModel ->
                        orderInfoModel.subOrderId == it.subOrderId
                    }
                }
            }
            // In box mode, delivery boxes whose defaultBoxValue equals the showBoxCode of an
            // already related box are removed from that order's copy.
            RelateType.boxCode -> {
                currentRelations.forEach {
                    val order = targets.find { orderInfoModel -> orderInfoModel.subOrderId == it.subOrderId }
                    if (!order?.deliveryList.isNullOrEmpty()) {
                        if (!it.boxList.isNullOrEmpty()) {
                            it.boxList.orEmpty().forEach { check->
                                if (order?.deliveryList?.orEmpty()?.any { select->select.defaultBoxValue == check.showBoxCode}==true) {
                                    order?.deliveryList?.removeAll { deliveryList -> deliveryList.defaultBoxValue == check.showBoxCode }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only orders with at least one remaining delivery box become selectable, in either mode.
        // Every entry starts unchecked.
        targets.forEach {
            if (!it.deliveryList.isNullOrEmpty()) {
                val boxes = ArrayList<SelectRelatePopup.SelectableBoxModel>()
                it.deliveryList.orEmpty().forEach { deliveryBox ->
                    boxes.add(SelectRelatePopup.SelectableBoxModel(deliveryBox.defaultBoxValue ?: "", false))
                }
                selectableOrders.add(SelectRelatePopup.SelectableOrderModel(SelectRelatePopup.OrderDisplayModel(it.defaultOrderValue
                        ?: "", it.subOrderId ?: ""), boxes, false))
            }

        }
        // Both context!! and activity!! need the fragment to be attached when the select button is
        // tapped.
        val popup = SelectRelatePopup(context!!, type, selectableOrders)
        // Confirmed sub-orders that are new are appended as they are. For an existing one, a box
        // is added only if no existing box matches both its box_id and box_code. If that
        // relation's box list is null, none is added.
        popup.onConfirmListener = {
            it.forEach { checked ->
                val orderModel = currentRelations.find { model ->
                    model.subOrderId == checked.subOrderId
                }
                if (orderModel == null) {
                    currentRelations.add(checked)
                } else {
                    val boxes = checked.boxList ?: ArrayList()
                    boxes.forEach { box ->
                        if (orderModel.boxList?.none { model -> model.box_id == box.box_id && model.box_code == box.box_code } == true) {
                            orderModel.boxList?.add(box)
                        }
                    }
                }
            }
            refreshView(currentRelations)
        }
        popup.showAtLocation(activity!!.window.decorView, Gravity.NO_GRAVITY, 0, 0)
    }

    /**
     * Flattens the relations into rows: each relation becomes an order row followed by its box
     * rows, with nulls shown as "". Example: two relations with two boxes and zero boxes give 2 +
     * 1 = 4 rows.
     */
    private fun refreshView(currentList: ArrayList<VerifyBoxOrderCodeItemModel>) {
        val list = ArrayList<RelationOrderBoxType>()
        currentList.forEach {
            list.add(RelationOrderBoxType.OrderCodeItem(it.subOrderId
                    ?: "", it.showOrderCode ?: ""))
            it.boxList?.forEach { box ->
                list.add(RelationOrderBoxType.BoxCodeItem(box.box_code
                        ?: "", it.subOrderId ?: "", box.showBoxCode ?: ""))
            }
        }
        adapter?.setItems(list)
        commitTv.isEnabled = list.isNotEmpty()
        // An empty list hides the recycler and shows the scan tips instead.
        if (list.isEmpty()) {
            rvScannedInfoList.visibility = View.GONE
            llScanTips.visibility = View.VISIBLE
        } else {
            rvScannedInfoList.visibility = View.VISIBLE
            llScanTips.visibility = View.GONE
        }
    }

    /**
     * suborderCode maps to 2 and any other type to 1. Both callers shown pass boxCode, so they
     * send 1. The loading dialog opened here is closed first thing in the callback.
     */
    private fun verifyRelations(list: List<GenTaskOrderModel>, type: RelateType) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(VerifyAbnormalRelationCodeTask.Parameter(list, if (type == RelateType.suborderCode) 2 else 1), VerifyAbnormalRelationCodeTask::class.java) { task ->
            dismissLoadingDialog()
            // Restarts the preview after 1 s on both success and failure.
            scanner?.restartPreviewAfterDelay(1000L)
            when (val result = task.toExtStatus()) {
                is ApiResult.Success -> {
                    playRawSound(R.raw.scan_success)
                    // Unchecked cast of the response. A null response or null data gives an empty
                    // list, and the screen is still refreshed.
                    val model = task.response as MotherResultModel<VerifyBoxOrderCodeListModel>?
                    val relationModels = model?.data?.subOrderList ?: ArrayList()
                    // A returned sub-order not yet held is appended. For one already held, all
                    // returned boxes are appended to its existing list.
                    relationModels.forEach { relationModel ->
                        val orderModel = currentRelations.find { model ->
                            model.subOrderId == relationModel.subOrderId
                        }
                        if (orderModel == null) {
                            currentRelations.add(relationModel)
                        } else {
                            orderModel.boxList?.addAll(relationModel.boxList ?: ArrayList())
                        }
                    }
                    refreshView(currentRelations)
                }
                is ApiResult.Failure -> {
                    playRawSound(R.raw.scan_error)
                    ToastFacade.showInfo(result.errMsg)
                }
            }
        }
    }

    /**
     * Scan errors restart the preview after 2 s. Successful scans are treated as box codes, like
     * onScanned. The false result is dropped by the launch lambda, which returns false itself.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanError -> {
                scanner?.restartPreviewAfterDelay(2000L)
            }
            is ScanResultType.ScanSuccess -> {
                handleScannedCode(result.code, isScanResult = true, relateType = RelateType.boxCode)
            }
        }
        return false
    }

    /**
     * Uses a new MediaPlayer for each call at 10% volume. The player is released on completion, on
     * a playback error, or on an IOException during setup, and use closes the file descriptor once
     * the data source is set.
     */
    private fun playRawSound(rawId: Int) {
        val mp = MediaPlayer()
        try {
            requireContext().resources.openRawResourceFd(rawId).use {
                mp.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            mp.setOnErrorListener { player, _, _ ->
                player?.release()
                true
            }
            mp.setOnCompletionListener {
                it.release()
            }
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mp.isLooping = false
            mp.setVolume(0.1f, 0.1f)
            mp.prepare()
            mp.start()
        } catch (e: IOException) {
            mp.release()
        }
    }
}
