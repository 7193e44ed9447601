/*
 * Lets a driver link box codes or sub-order numbers to the orders of an abnormal handover, using a
 * camera scan, manual entry or a selection popup. newInstance packs the order list and any
 * existing links into arguments as JSON. onViewCreated parses them into totalOrderList, a
 * read-only reference, and currentRelationOrders, the working list. Every path (scan, input,
 * popup, delete) edits currentRelationOrders and then calls refreshScannedList, which rebuilds the
 * adapter rows. Box and sub-order links go to the server through submitRelations, and the
 * sub-orders it returns are merged back into the list. Commit posts the list as JSON through
 * EventPoster and pops the fragment.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.handover.VerifyAbnormalRelationCodeTask
import com.evrario.extmse.driver.handover.scan.createtask.DuplicateOrderSelectDialog
import com.evrario.extmse.driver.handover.scan.createtask.GenTaskOrderModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeItemModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeListModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade
import java.io.IOException

/**
 * 关联运单与箱号-扫描界面
 */
class RelationOrderBoxCodeScanFragment : BaseFragment(),
    ScanFragment.ScanListener {
    /**
     * Camera and title-bar child created by ScanLauncher in initScanFragment; it is null until
     * then, so every use goes through a safe call.
     */
    private var scanInputFragment: TitleBarFragment? = null
    /**
     * Created in initView with deleteTargetItem as its delete callback, so refreshes made before
     * initView set no rows.
     */
    private var relationAdapter: DeleteCodeAdapter? = null

    /**
     * One entry per sub-order, each with its linked boxList; rows are built from this list and
     * commit serialises it. updateRelations replaces the reference rather than copying it.
     */
    private var currentRelationOrders = arrayListOf<VerifyBoxOrderCodeItemModel>()

    /**
     * Every order of the task with its deliveryList of boxes; scanned codes are checked against it
     * and popup choices are built from a copy of it.
     */
    private var totalOrderList = arrayListOf<OrderInfoModel>()

    /**
     * Echoed back in the commit event; -1 when the argument is absent.
     */
    private var currentItemId = -1

    companion object {
        /**
         * The argument keys written here must match the ones read in onViewCreated; both lists are
         * stored as Gson JSON strings.
         */
        fun newInstance(
            orderInfoModelList: ArrayList<OrderInfoModel>,
            currentRelationCodes: ArrayList<VerifyBoxOrderCodeItemModel>,
            currentItemId: Int
        ): RelationOrderBoxCodeScanFragment {
            val fragment = RelationOrderBoxCodeScanFragment()
            fragment.arguments = Bundle().apply {
                putString("intent_total_order_list_json", Gson().toJson(orderInfoModelList))
                putString("intent_current_relation_codes_json", Gson().toJson(currentRelationCodes))
                putInt("current_item_id", currentItemId)
            }
            return fragment
        }
    }

    /**
     * Result callback from ScanLauncher: an error restarts the preview after 2 s, and a success is
     * handled as a scanned box code. Other result types are ignored, and every branch returns
     * false.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        if (result is ScanResultType.ScanError) {
            scanInputFragment?.restartPreviewAfterDelay(2000)
        } else if (result is ScanResultType.ScanSuccess) {
            onScanOrInputResult(result.code, true)
        }
        return false
    }

    /**
     * The type defaults to boxCode, so camera scans (onScanComplete and onScanned) are matched as
     * box codes; only manual input can pick suborderCode. The scan/input texts are used only in
     * the duplicate sub-order toast.
     */
    private fun onScanOrInputResult(code: String, isScanResult: Boolean, type: RelateType = RelateType.boxCode) {
        val scanOrInputText = getString(if (isScanResult) R.string.scan_code else R.string.input)
        val finishScanOrInputText = getString(if (isScanResult) R.string.yisao else R.string.finish_inputing)
        when (type) {
            // Collects every order whose deliveryList holds the code as customer_box_code or
            // scan_code. Each match is flagged scanned when currentRelationOrders already links
            // that sub-order to a box whose box_code or customer_box_code equals the code.
            // Example: the code sits on orders A and B, and A is already linked, giving [A
            // scanned, B not scanned].
            RelateType.boxCode -> {
                //逐个判断是否已经存在这个框号/箱号
                totalOrderList.filter {
                    // 从所有运单中
                    it.deliveryList?.any { order ->
                        // 筛选出拥有该箱号/框号的运单
                        order.customer_box_code == code || order.scan_code == code
                    } ?: false
                }.map { filter ->
                    // 将筛选的运单转为一个内部的匹配项
                    FilterBoxModel(
                        filter.subOrderId ?: "",
                        filter.defaultOrderValue ?: "",
                        code,
                        currentRelationOrders.firstOrNull { order ->
                            // 判断当前已经扫描过的运单列表中是否有包含该运单
                            order.subOrderId == filter.subOrderId
                                    && order.boxList?.any { item ->
                                // 且包含的运单中，是否已经关联了该箱号/框号
                                item.box_code == code || item.customer_box_code == code
                            } ?: false
                        } != null
                    )
                }.let { result ->
                    if (result.isEmpty()) {
                        // No order in the task holds this code: show a toast, play the error
                        // sound, restart the preview and stop.
                        ToastFacade.showInfo(
                            getString(R.string.scanning_box_not_in_task)
                        )
                        context?.let { playRawAudio(it, R.raw.scan_error) }
                        scanInputFragment?.restartPreviewAfterDelay(2000L)
                        return
                    }
                    // noBind is only null-checked. When there is one match and it passed that
                    // check, result[0] is that unscanned order.
                    result.firstOrNull { !it.scanned }.let { noBind ->
                        // 筛选出了一个没有关联的运单
                        if (noBind == null) {
                            // 提示已经扫描过
                            ToastFacade.showInfo(
                                getString(R.string.scanned_repeated)
                            )
                            context?.let { playRawAudio(it, R.raw.scan_error) }
                            scanInputFragment?.restartPreviewAfterDelay(2000L)
                            return
                        }

                        // 筛选出多条可执行的运单
                        if (result.size > 1) {
                            // Several orders share the code, so a beep plays and the dialog lists
                            // them with their scanned flags. Cancel restarts the preview here; on
                            // confirm, submitRelations restarts it.
                            context?.let { playRawAudio(it, R.raw.beep) }
                            // 给用户展示对话框进行选择
                            DuplicateOrderSelectDialog(activity = mActivity,
                                result.map { filter ->
                                    Pair(filter.orderId, filter.scanned)
                                }.toMutableList(), onConfirmClickCallback = { index ->
                                    relateBox(result[index].subOrderId, code)
                                }, onCancelClickCallback = {
                                    scanInputFragment?.restartPreviewAfterDelay(2000L)
                                }).show()
                            return
                        }
                        // 筛选出一条运单 直接关联
                        relateBox(result[0].subOrderId, code)
                    }
                }
            }

            // Sub-order path: a number already in the working list is rejected; otherwise it is
            // added locally when the task knows it, and then it is sent to the server.
            RelateType.suborderCode -> {
                // 判断输入/扫描的订单在当前已经扫描的订单列表中是否纯在
                currentRelationOrders.any { it.subOrderId == code }.let {

                    // 如果存在 则做错误处理
                    if (it) {
                        // Built as: the_order_number + "scanned"/"finished inputting" + "，" +
                        // please_re + "scan"/"input" + "！".
                        ToastFacade.showInfo(
                            getString(R.string.the_order_number)
                                    + finishScanOrInputText
                                    + "，" + getString(R.string.please_re) + scanOrInputText + "！"
                        )
                        playRawSound(R.raw.scan_error)
                        // The sub-order path waits 1 s before the preview restarts, where the box
                        // path waits 2 s.
                        scanInputFragment?.restartPreviewAfterDelay(1000L)
                        return
                    }

                    // 扫描得到的订单对应在总的订单列表中的订单模型
                    val item = totalOrderList.firstOrNull { it.subOrderId == code }
                    // 判断当前输入的订单在任务中是否存在
                    item.let {
                        // 如果存在 则在当前已经扫描过的订单中新增
                        if (item != null) {
                            // Added with an empty box list before the request, so submitRelations
                            // later merges the server's boxes into this same entry by subOrderId.
                            currentRelationOrders.add(
                                VerifyBoxOrderCodeItemModel(
                                    item.orderId,
                                    item.subOrderId,
                                    arrayListOf(),
                                    item.customerOrderCode
                                )
                            )
                            // Renders the new order row at once, without waiting for the request
                            // to return.
                            refreshScannedList(currentRelationOrders)
                        }
                    }
                    // This runs even when the code is not in the task. The request carries no box
                    // list and is sent with RelateType.suborderCode, so the type flag is 2.
                    relateSubOrder(code)

                }
            }
        }
    }

    /**
     * Toggles manual input using the title bar's right text, read through openGallery(). Scan text
     * hides the panel and switches the label to input text. Input text shows the panel and
     * switches it to scan text. Any other text becomes scan text without showing the panel.
     */
    private fun onTitleRightViewClick() {
        val scanTxt = getString(R.string.scan_code)
        val inputTxt = getString(R.string.input_manually_short_name)

        scanInputFragment?.apply {
            val currentText = openGallery()
            setRightText(
                if (currentText == scanTxt) {
                    hideManualInput()
                    inputTxt
                } else {
                    if (currentText == inputTxt) {
                        showManualInput()
                    }
                    scanTxt
                }
            )
        }
    }


    /**
     * Plays a raw sound once at volume 0.1 on the music stream. The player releases itself on
     * completion or error, and is released at once on an IOException from opening or preparing.
     */
    private fun playRawSound(rawId: Int) {
        val mMediaPlayer = MediaPlayer()
        try {
            val descriptor = resources.openRawResourceFd(rawId)
            try {
                mMediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            } finally {
                // Closed in finally, so the descriptor does not outlive setDataSource even when
                // that call throws.
                descriptor.close()
            }
            mMediaPlayer.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    mp?.release()
                    return true
                }
            })
            mMediaPlayer.setOnCompletionListener { releasePlayer(it) }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer.isLooping = false
            mMediaPlayer.setVolume(0.1f, 0.1f)
            mMediaPlayer.prepare()
            mMediaPlayer.start()

        } catch (e: IOException) {
            mMediaPlayer.release()
        }
    }

    private fun releasePlayer(mMediaPlayer: MediaPlayer) {
        mMediaPlayer.release()
    }


    /**
     * Shows loading and runs VerifyAbnormalRelationCodeTask with type flag 2 for suborderCode and
     * 1 otherwise. The callback dismisses loading and restarts the preview after 1 s whatever the
     * outcome. Success plays a sound and merges the returned sub-orders. Failure plays the error
     * sound and shows the server message. Any other status does nothing more.
     */
    private fun submitRelations(subOrderRelations: List<GenTaskOrderModel>, type: RelateType) {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(
                VerifyAbnormalRelationCodeTask.Parameter(
                    subOrderRelations,
                    if (type == RelateType.suborderCode) 2 else 1
                ),
                VerifyAbnormalRelationCodeTask::class.java
            ) { task ->
                this@RelationOrderBoxCodeScanFragment.dismissLoadingDialog()
                scanInputFragment?.restartPreviewAfterDelay(delayMS = 1000L)
                when (val resultMapping = task.extStatus()) {
                    is ApiResult.Success -> {
                        playRawSound(R.raw.scan_success)

                        (task.response as MotherResultModel<VerifyBoxOrderCodeListModel>?)?.data?.subOrderList?.forEach {
                            // 判断当前这批运单中 是不是已经扫描过 属于那一批数据
                            currentRelationOrders.firstOrNull { item -> item.subOrderId == it.subOrderId }
                                .let { order ->
                                    if (order == null) { // 如果没有 则无条件新增进列表
                                        // A sub-order not yet in the list is appended with its
                                        // boxes as returned.
                                        currentRelationOrders.add(it)
                                    } else { // 如果有 在运单的关联箱号列表中 新增该批箱号
                                        // Returned boxes are appended without a duplicate check.
                                        // If the existing entry's boxList is null, the returned
                                        // boxes are dropped.
                                        order.boxList?.addAll(it.boxList ?: arrayListOf())
                                    }
                                }
                        }
                        refreshScannedList(currentRelationOrders)
                    }
                    is ApiResult.Failure -> {
                        playRawSound(R.raw.scan_error)
                        ToastFacade.showInfo(
                            resultMapping.message
                        )
                    }
                    else -> {}
                }
            }
    }

    private fun updateRelations(newRelations: ArrayList<VerifyBoxOrderCodeItemModel>) {
        currentRelationOrders = newRelations
        refreshScannedList(newRelations)
    }


    /**
     * Pauses the scanner and places the manual panel under the bar. The top margin is the
     * addMenuItems() value in px, and the height is 265 dp in px minus that value, so the bottom
     * edge stays 265 dp from the top. Example: a value of 48 px gives margin 48 and height
     * dp2pxApp(265) - 48.
     */
    private fun showManualInput() {
        scanInputFragment?.onPause()
        requireView().findViewById<ConstraintLayout>(R.id.manualInputContainerCl)
            .let {
                (it.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    setMargins(0, scanInputFragment?.addMenuItems() ?: 0, 0, 0)
                    height = dp2pxApp(265f) - (scanInputFragment?.addMenuItems()
                        ?: 0)
                }
                it.visibility = View.VISIBLE
            }
    }

    /**
     * Resumes the scanner that showManualInput paused and hides the panel.
     */
    private fun hideManualInput() {
        scanInputFragment?.onResume()
        requireView().findViewById<ConstraintLayout>(R.id.manualInputContainerCl).visibility =
            View.GONE
    }

    private fun relateBox(subOrderId: String, boxCode: String) {
        // Wraps a single sub-order and box code in a one-item request.
        submitRelations(listOf(GenTaskOrderModel(subOrderId, mutableListOf(boxCode))), RelateType.boxCode)
    }

    private fun relateSubOrder(subOrderId: String) {
        // Sends the sub-order with no box list.
        submitRelations(listOf(GenTaskOrderModel(subOrderId)), RelateType.suborderCode)
    }

    /**
     * An order row removes the whole entry with all its boxes. A box row removes only the boxes of
     * that sub-order whose box_code matches, and keeps the order. Either way the list is
     * re-rendered.
     */
    private fun deleteTargetItem(item: RelationOrderBoxType) {
        if (item is RelationOrderBoxType.OrderCodeItem) {
            currentRelationOrders.firstOrNull {
                it.subOrderId == item.subOrderId
            }?.let {
                currentRelationOrders.remove(it)
            }
        } else if (item is RelationOrderBoxType.BoxCodeItem) {
            currentRelationOrders.firstOrNull {
                it.subOrderId == item.subOrderId
            }?.boxList?.removeAll {
                it.box_code == item.boxCode
            }
        }
        refreshScannedList(currentRelationOrders)
    }

    private fun showSelectPopup(type: RelateType) {
        // A Gson round trip gives a deep copy, so the removals below never touch totalOrderList.
        val jsonOrderList = Gson().toJson(totalOrderList)
        val mtotallist: ArrayList<OrderInfoModel> = Gson().fromJson(
            jsonOrderList,
            object : TypeToken<ArrayList<OrderInfoModel>>() {}.type
        )

        val relationOrders = arrayListOf<SelectRelatePopup.SelectableOrderModel>()
        // Sub-order mode offers only orders that are not linked yet.
        if (type == RelateType.suborderCode) {
            currentRelationOrders.forEach { current ->
                mtotallist.removeAll {
                    current.subOrderId == it.subOrderId
                }
            }
        } else {
            // Box mode removes, from each linked order's copy, the delivery boxes whose
            // defaultBoxValue equals the showBoxCode of an already linked box.
            currentRelationOrders.forEach { current ->
                mtotallist.firstOrNull {
                    it.subOrderId == current.subOrderId
                }?.deliveryList?.let {
                    if (it.isNotEmpty()) {
                        current.boxList?.let { temp ->
                            if (temp.isNotEmpty()) {
                                temp.forEach { box ->
                                    if (it.any { it.defaultBoxValue == box.showBoxCode }) {
                                        it.removeAll { it.defaultBoxValue == box.showBoxCode }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Orders with no boxes left are skipped in both modes. So in box mode a fully linked order
        // disappears, and in sub-order mode orders without a deliveryList are never offered.
        mtotallist.forEach {
            val deliveryList = it.deliveryList
            if (deliveryList.isNullOrEmpty()) {
                return@forEach
            }
            val tempBoxs = arrayListOf<SelectRelatePopup.SelectableBoxModel>()
            deliveryList.forEach { deliver ->
                tempBoxs.add(
                    SelectRelatePopup.SelectableBoxModel(
                        deliver.defaultBoxValue ?: "", false
                    )
                )
            }

            relationOrders.add(
                SelectRelatePopup.SelectableOrderModel(
                    SelectRelatePopup.OrderDisplayModel(
                        it.defaultOrderValue ?: "", it.subOrderId ?: ""
                    ), tempBoxs, false
                )
            )
        }
        val allOrders = relationOrders

        // context!! and activity!! throw if the fragment is detached when the button is tapped.
        val popupwindow = SelectRelationPopupwindow(context!!, type, allOrders)
        // Merges the popup's picks. An unknown sub-order is appended whole. For a known one, only
        // boxes whose box_id and box_code pair is not already present are added, and none are
        // added if its boxList is null.
        popupwindow.resultCallback = {
            it.forEach { temp ->
                val mcurrentOrder =
                    currentRelationOrders.firstOrNull { it.subOrderId == temp.subOrderId }
                if (mcurrentOrder == null) {
                    currentRelationOrders.add(temp)
                } else {
                    val currentOrderBoxs = temp.boxList ?: arrayListOf()
                    currentOrderBoxs.forEach { boxitem ->
                        val exists = mcurrentOrder.boxList?.any {
                            it.box_id == boxitem.box_id && it.box_code == boxitem.box_code
                        } ?: false
                        if (!exists) {
                            mcurrentOrder.boxList?.add(boxitem)
                        }
                    }
                }
            }
            refreshScannedList(currentRelationOrders)
        }
        val parentView = activity!!.window.decorView
        popupwindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
    }

    /**
     * Flattens orders into rows, each order followed by its boxes. Example: order X with boxes b1
     * and b2 gives [Order X, Box b1, Box b2]. Commit is enabled only when there are rows, and an
     * empty list shows the tips view instead of the list.
     */
    private fun refreshScannedList(list: ArrayList<VerifyBoxOrderCodeItemModel>) {
        val items = arrayListOf<RelationOrderBoxType>()
        list.forEach {
            items.add(
                RelationOrderBoxType.OrderCodeItem(
                    it.subOrderId ?: "",
                    it.showOrderCode ?: ""
                )
            )
            it.boxList?.forEach { box ->
                items.add(
                    RelationOrderBoxType.BoxCodeItem(
                        box.box_code ?: "",
                        it.subOrderId ?: "",
                        box.showBoxCode ?: ""
                    )
                )
            }
        }
        relationAdapter?.setItems(items)
        requireView().findViewById<TextView>(R.id.commitTv).isEnabled = items.isNotEmpty()
        if (items.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvScannedInfoList).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llScanTips).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvScannedInfoList).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llScanTips).visibility = View.GONE
        }
    }

    private fun initAction() {
        requireView().findViewById<LinearLayout>(R.id.llFlashlightSwitch).setOnClickListener {
            onFlashlightClick(it)
        }
        requireView().findViewById<TextView>(R.id.commitTv).setOnClickListener {
            onCommitClick(it)
        }
    }

    /**
     * The adapter must exist before this refresh, or the rows parsed in onViewCreated would not
     * appear.
     */
    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvScannedInfoList).apply {
            layoutManager = LinearLayoutManager(context)
            relationAdapter = DeleteCodeAdapter(::deleteTargetItem)
            adapter = relationAdapter
        }
        refreshScannedList(currentRelationOrders)
        initTypeTabs()
    }

    /**
     * The image and label share one selected state, and the torch follows the new state.
     */
    private fun onFlashlightClick(view: View) {
        val iv = requireView().findViewById<ImageView>(R.id.ivFlashlightSwitch)
        val tv = requireView().findViewById<TextView>(R.id.tvFlashlightSwitch)
        val newState = !iv.isSelected
        iv.isSelected = newState
        tv.isSelected = newState
        tv.text = getString(if (newState) R.string.tap_to_close else R.string.tap_to_light_up)
        scanInputFragment?.setTorchEnabled(newState)
    }

    /**
     * Posts event code 801 with the item id and the working list, serialised as the same
     * ArrayList<VerifyBoxOrderCodeItemModel> JSON this fragment receives, then closes the
     * fragment.
     */
    private fun onCommitClick(view: View) {
        EventPoster.postData(
            801,
            currentItemId.toString(),
            Gson().toJson(currentRelationOrders)
        )
        pop()
    }

    private fun initTypeTabs() {
        requireView().findViewById<LinearLayout>(R.id.boxCodeTypeContainerLin)
            .setOnClickListener { onBoxCodeTypeClick(it) }

        requireView().findViewById<LinearLayout>(R.id.orderCodeTypeContainerLin)
            .setOnClickListener { onOrderCodeTypeClick(it) }

        // Starts in box-code mode. The selected state of orderCodeTypeTv is what
        // onAddInputCodeClick and onSelectAddClick read to choose the mode.
        requireView().findViewById<LinearLayout>(R.id.boxCodeTypeContainerLin).performClick()

        requireView().findViewById<TextView>(R.id.addInputCodeTv).setOnClickListener {
            onAddInputCodeClick(it)
        }

        requireView().findViewById<TextView>(R.id.selectAddBtnTv).setOnClickListener {
            onSelectAddClick(it)
        }
    }

    /**
     * Marks the box tab as selected and switches the button text and input hint to box codes.
     */
    private fun onBoxCodeTypeClick(view: View) {
        requireView().findViewById<View>(R.id.boxCodeTypeSelectFlagView).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.orderCodeTypeSelectFlagView).visibility =
            View.INVISIBLE

        requireView().findViewById<TextView>(R.id.boxCodeTypeTv).isSelected = true
        requireView().findViewById<TextView>(R.id.selectAddBtnTv).text =
            getString(R.string.select_box_code_to_add)

        requireView().findViewById<TextView>(R.id.orderCodeTypeTv).isSelected = false
        requireView().findViewById<EditText>(R.id.codeInputEt).hint =
                getString(R.string.please_input_box_code)

    }

    /**
     * Mirror of onBoxCodeTypeClick for sub-order numbers.
     */
    private fun onOrderCodeTypeClick(view: View) {
        requireView().findViewById<View>(R.id.boxCodeTypeSelectFlagView).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.orderCodeTypeSelectFlagView).visibility =
            View.VISIBLE

        requireView().findViewById<TextView>(R.id.boxCodeTypeTv).isSelected = false

        requireView().findViewById<TextView>(R.id.orderCodeTypeTv).isSelected = true
        requireView().findViewById<TextView>(R.id.selectAddBtnTv).text =
            getString(R.string.select_order_to_add)
        requireView().findViewById<EditText>(R.id.codeInputEt).hint =
            getString(R.string.please_input_the_sub_order_number)
    }

    private fun onAddInputCodeClick(view: View) {
        // Empty input is ignored; other text, including spaces, is passed on untrimmed.
        if (requireView().findViewById<EditText>(R.id.codeInputEt).text.isNullOrEmpty()) {
            return
        }
        onScanOrInputResult(
                requireView().findViewById<EditText>(R.id.codeInputEt).text.toString(),
            false,
            if (requireView().findViewById<TextView>(R.id.orderCodeTypeTv).isSelected) RelateType.suborderCode else RelateType.boxCode
        )
    }

    private fun onSelectAddClick(view: View) {
        showSelectPopup(if (requireView().findViewById<TextView>(R.id.orderCodeTypeTv).isSelected) RelateType.suborderCode else RelateType.boxCode)
    }

    /**
     * The frame width scales the screen width in dp by 340/375, and the height is fixed at 163.
     * Example: a 360 dp screen gives round(326.4) = 326.
     */
    private fun initScanFragment() {
        val viewfinderHeight = 163f
        val scanSquareValue =
            Math.round((px2dpApp(ContextUtils.getScreenWidth(context).toFloat()).toFloat() * 1f) / 375 * 340)
        val optionsBuilder = ScannerOptions.Builder()
        optionsBuilder.setTipText(
            ""
        )
        optionsBuilder.setFrameRatio(scanSquareValue.toFloat(), viewfinderHeight)
        optionsBuilder.setScanRectWidth(62f)
        optionsBuilder.setLaserThickness(4f)
        optionsBuilder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        optionsBuilder.setFrameColor(resources.getColor(R.color.color_00aeff))
        optionsBuilder.setCornerLength(26f)
        // Scan results arrive through onScanComplete, and the title bar's right view calls
        // onTitleRightViewClick.
        scanInputFragment = ScanLauncher.launch(
            this,
            TitleBarFragment::class.java,
            R.id.scannerContainer,
            optionsBuilder.build(),
            ::onScanComplete,
            null,
            ::onTitleRightViewClick
        )
        // Also registered as a ScanListener, so codes can arrive through onScanned too;
        // onDestroyView removes it.
        scanInputFragment?.addScanListener(this)
    }

    /**
     * Listener codes take the same box-code path as camera results.
     */
    override fun onScanned(scanCode: String) {
        onScanOrInputResult(scanCode, true)
    }

    override fun getOnBackPressSupport(): Boolean {
        // Pops the fragment and returns true to mark the back press as handled.
        pop()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_abnormal_boxcode_scan,
            container,
            false)
    }

    override fun onDestroyView() {
        // Removed before super, so the scanner stops calling into this fragment once its view is
        // gone.
        scanInputFragment?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Runs before initView, so this first refresh sets no adapter rows yet; it only updates
        // the commit button and the empty-state views.
        val currentRelationJson = arguments?.getString("intent_current_relation_codes_json")
        updateRelations(newRelations =
            try {
                // 将传入的已经扫描的列表转为数据列表对象
                Gson().fromJson<ArrayList<VerifyBoxOrderCodeItemModel>>(
                    currentRelationJson,
                    object : TypeToken<ArrayList<VerifyBoxOrderCodeItemModel>>() {}.type
                )
            } catch (e: Exception) {
                // Malformed JSON falls back to an empty list instead of crashing.
                arrayListOf()
            }
        )

        // 将所有运单的code string 转为运单列表对象
        val totalOrderListJson = arguments?.getString("intent_total_order_list_json")
        totalOrderList = try {
            Gson().fromJson<ArrayList<OrderInfoModel>>(
                totalOrderListJson,
                object : TypeToken<ArrayList<OrderInfoModel>>() {}.type
            )
        } catch (e: Exception) {
            // Parsed after the relations; an empty list here makes every box scan report "not in
            // task".
            arrayListOf()
        }

        currentItemId = arguments?.getInt("current_item_id", -1) ?: -1

        // Scanner, views and click handlers are wired only after both lists are parsed.
        initScanFragment()
        initView()
        initAction()
    }

}
