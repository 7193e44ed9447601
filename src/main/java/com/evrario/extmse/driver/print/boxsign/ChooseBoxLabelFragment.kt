/*
 * Loads box codes for a line or waybill, lists them grouped by station and order, lets the user
 * select boxes, and prints one label per selected box over Bluetooth. When the view is created,
 * initView wires the adapter and listeners, prompts for Bluetooth and starts loadBoxCodes in the
 * background. On success the response fills printConfig, project, lineSortList, printType and
 * waybillId, and the first station is shown. Previews, labels and the station picker all read that
 * shared state later, so it stays null until a load succeeds. Printing requires Bluetooth to be
 * on, at least one box to be selected and a connected device; otherwise it first routes through
 * printer search.
 */
package com.evrario.extmse.driver.print.boxsign

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.model.LineSortItemModel
import com.evrario.extmse.driver.model.OrderTitleShowType
import com.evrario.extmse.driver.model.PrintConfig
import com.evrario.extmse.driver.model.PrintOrderBoxCodeItemModel
import com.evrario.extmse.driver.model.PrintType
import com.evrario.extmse.driver.model.ProjectModel
import com.evrario.extmse.driver.print.PrintBoxCodesTask
import com.evrario.extmse.driver.print.PrintCountUtil
import com.evrario.extmse.driver.print.PrintManager
import com.evrario.extmse.driver.print.boxsign.view.BoxLabelView
import com.evrario.extmse.driver.print.boxsign.view.WaybillLabelView
import com.evrario.extmse.driver.print.boxsign.view.StationListDialog
import com.evrario.extmse.driver.util.showMessage
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.fragment_choose_box_label.*

class ChooseBoxLabelFragment : BaseTitleFragment() {
    // Assigned in initView before any listener can fire; populateList and printing both read and
    // replace its rows.
    private lateinit var adapter: PrintBoxSignAdapter
    // Keeps the Bluetooth prompt returned by showMessage so the next check can dismiss it before
    // showing another.
    private var dialog: DialogFragment? = null
    private var bluetoothDialog: DialogFragment? = null
    // Created lazily on the first tap of the location row, then reused for later taps.
    private var stationListDialog: StationListDialog? = null

    private var printConfig: PrintConfig? = null
    // Starts as an empty list and is replaced by the response's sort list, which may be null; the
    // station picker opens only when this is non-empty.
    private var lineSortList: ArrayList<LineSortItemModel>? = arrayListOf<LineSortItemModel>()
    private var project: ProjectModel? = null
    private var printType: PrintType? = null

    // 当前运单ID
    private var waybillId: String? = null
    // Dismisses any earlier prompt and, when Bluetooth is off, offers to open the system Bluetooth
    // settings. The prompt does not block, so the method returns false while Bluetooth is off and
    // the user must tap print again after enabling it.
    private fun checkBluetooth(): Boolean {
        dialog?.dismiss()
        bluetoothDialog?.dismiss()
        if (!BluetoothManager.isBluetoothEnabled()) {
            dialog = showMessage(
                mActivity,
                getString(R.string.please_turn_on_the_bluetooth_device),
                null,
                getString(R.string.go_turn_on),
                getString(R.string.app_business_cancel),
                {
                    val intent = Intent()
                    intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mActivity.startActivity(intent)
                    it.dismiss()
                },
                {
                    it.dismiss()
                })
        }
        return BluetoothManager.isBluetoothEnabled()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitle2()
        initView()
    }

    private fun initTitle2() {
        titleView.setTitle(getString(R.string.select_box_label))
        // Tapping the title bar pops this fragment.
        titleView.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


    private fun initView() {
        // The first callback opens a preview of the tapped item with the currently loaded config,
        // falling back to PrintType.Default. The second mirrors the adapter's all-selected state
        // onto the checkbox. The third receives the selected count: a count of 3 enables the
        // button and appends "(3)", while 0 disables it and shows the plain text.
        adapter =
            PrintBoxSignAdapter(mActivity, {
                start(
                    BoxLabelPreviewFragment.newInstance(
                        it,
                        printConfig,
                        project,
                        printType ?: PrintType.Default,
                        waybillId ?: ""
                    )
                )
            }, {
                allSelectIv.isSelected = it
            }, {
                confirmPrintTv.isEnabled = it > 0
                confirmPrintTv.text =
                    if (it > 0) "${getString(R.string.confirm_printing)}($it)" else getString(R.string.confirm_printing)
            })
        orderBoxLabelRv.layoutManager = LinearLayoutManager(mActivity)
        orderBoxLabelRv.adapter = adapter

        allSelectCheckContainerLin.setOnClickListener {
            // Passes the opposite of the checkbox's current state, so a checked box deselects
            // every row and an unchecked one selects every row.
            adapter.selectAll(!allSelectIv.isSelected)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Stays disabled until the adapter reports a selected count above zero.
        confirmPrintTv.isEnabled = false
        confirmPrintTv.setOnClickListener {
            if (checkBluetooth()) {
                // Selection is read from the models' isSelected flags, and only BoxCodeItem rows
                // count.
                val isHasSelected = adapter.getItems().any {
                    it is PrintListItem.BoxCodeItem && it.boxItemModel.isSelected == true
                }
                if (isHasSelected) {
                    val bluetoothDeviceList = BluetoothManager.currentConnectDevice
                    // With no connected device, or one without a name, printer search opens and
                    // printing resumes in its callback once a printer is chosen.
                    if (bluetoothDeviceList == null || bluetoothDeviceList.device.name.isNullOrEmpty()) {
                        start(PrinterSearchFragment.create {
                            printSelectedBoxes()
                        })
                    } else {
                        printSelectedBoxes()
                    }
                } else ToastFacade.showInfo(getString(R.string.please_select_the_box_label_to_print))

            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Prompts as soon as the screen opens so Bluetooth can be enabled before the user picks
        // boxes.
        checkBluetooth()
        chooseBoxLabelLocationContainerCl.setOnClickListener {
            if (stationListDialog == null) {
                stationListDialog =
                    StationListDialog(mActivity) { stationItem ->
                        stationListDialog?.dismiss()
                        populateList(stationItem)
                    }
            }
            if (!lineSortList.isNullOrEmpty()) {
                // The picker shows an all-stations entry first, then one entry per sort item in
                // response order.
                val list: ArrayList<StationListDialog.StationListItem> = arrayListOf(
                    StationListDialog.StationListItem.AllStationItem
                )
                lineSortList?.forEach {
                    list.add(StationListDialog.StationListItem.StationItem(it))
                }
                // Key the dialog uses to mark the current choice: the class name for all stations,
                // the station name for a single station, or "empty" before anything has been
                // shown.
                val selectItem = when (selectedLocation) {
                    StationListDialog.StationListItem.AllStationItem -> {
                        StationListDialog.StationListItem.AllStationItem::class.java.name
                    }
                    is StationListDialog.StationListItem.StationItem -> {
                        (selectedLocation as StationListDialog.StationListItem.StationItem).model.stationName
                    }
                    null -> {
                        "empty"
                    }
                }

                stationListDialog?.showStations(selectItem, list)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        loadBoxCodes()
    }

    // The last item passed to populateList; set to the first station after a successful load.
    private var selectedLocation: StationListDialog.StationListItem? = null

    // Flattens the chosen station into adapter rows: a leading divider, then for each order a
    // header, its box rows and a closing divider. Each box model is also annotated in place with
    // order ids, service name, sort and position, which the label builders read later. Null order
    // or box lists are skipped.
    private fun populateList(item: StationListDialog.StationListItem?) {
        selectedLocation = item
        val list = arrayListOf<PrintListItem>(PrintListItem.DivideItem)
        if (item == StationListDialog.StationListItem.AllStationItem) {
            chooseBoxLabelLocationTv?.text = getString(R.string.all_stations)
            // All stations walks every sort item, and each box takes the sort of the item that
            // contains it.
            lineSortList?.forEach { sortItem ->
                sortItem.orderList?.forEach { orderItem ->
                    list.add(
                        PrintListItem.OrderItem(
                            orderItem,
                            printConfig?.orderTitleShowType ?: OrderTitleShowType.system
                        )
                    )
                    orderItem.boxCodeList?.forEachIndexed { index, boxItem ->
                        boxItem.orderId = orderItem.orderId
                        boxItem.subOrderId = orderItem.subOrderId
                        boxItem.serviceTypeText = orderItem.serviceName
                        boxItem.sort = sortItem.sort
                        // The index is zero-based, so an order with 3 boxes gets 0, 1 and 2, later
                        // printed as 1/3, 2/3 and 3/3.
                        boxItem.boxIndex = index
                        boxItem.boxCountInOrder = orderItem.boxCodeList.size
                        list.add(PrintListItem.BoxCodeItem(boxItem, orderItem))
                    }
                    list.add(PrintListItem.DivideItem)
                }
            }
        } else if (item is StationListDialog.StationListItem.StationItem) {
            chooseBoxLabelLocationTv?.text = item.model.stationName
            // A single station contributes only its own orders. A null item matches neither branch
            // and leaves just the leading divider.
            item.model.orderList?.forEach { orderItem ->
                list.add(
                    PrintListItem.OrderItem(
                        orderItem,
                        printConfig?.orderTitleShowType ?: OrderTitleShowType.system
                    )
                )
                orderItem.boxCodeList?.forEachIndexed { index, boxItem ->
                    boxItem.orderId = orderItem.orderId
                    boxItem.subOrderId = orderItem.subOrderId
                    boxItem.serviceTypeText = orderItem.serviceName
                    boxItem.sort = item.model.sort
                    boxItem.boxCountInOrder = orderItem.boxCodeList.size
                    boxItem.boxIndex = index
                    list.add(PrintListItem.BoxCodeItem(boxItem, orderItem))
                }
                list.add(PrintListItem.DivideItem)
            }
        }
        // For example, one order with no boxes yields divider, header and divider, which is 3 rows
        // and triggers the toast; one order with one box yields 4 rows and does not.
        if (list.size <= 3) {
            ToastFacade.showSuccess(getString(R.string.waybill_has_no_box_code))
        }
        // Replaces every row, so the list shows only the chosen station.
        adapter.setItems(list)
    }


    // Sends one print job per selected box, in adapter order, building the label view that matches
    // printType.
    private fun printSelectedBoxes() {
        // Disable the print button for 2 seconds
        confirmPrintTv?.apply {
            // Blocks repeat taps for 2000 ms; the delayed block re-reads the view with ?. so it
            // does nothing if the view is gone by then.
            this.isClickable = false
            postDelayed({
                confirmPrintTv?.apply {
                    this.isClickable = true
                }
            }, 2000)
        }
        adapter.getItems().forEach { item ->
            if (item is PrintListItem.BoxCodeItem && item.boxItemModel.isSelected == true) {
                // ChangSheng uses the waybill layout, which carries the waybill id; every other
                // type uses the box layout with project and config.
                val labelView = if (printType == PrintType.ChangSheng) {
                    WaybillLabelView(mActivity).apply {
                        setData(
                            waybillId ?: "",
                            item.boxItemModel,
                            item.orderItemModel,
                            "${(item.boxItemModel.boxIndex ?: 0) + 1}/${item.boxItemModel.boxCountInOrder}"
                        )
                    }
                } else {
                    BoxLabelView(mActivity).apply {
                        findViewById<ConstraintLayout>(R.id.boxLabelPrintViewContainerCl).apply {
                            // Adds 30 px of bottom padding to the label container before the data
                            // is filled.
                            setPadding(0, 0, 0, 30)
                        }
                        setData(
                            item.boxItemModel,
                            "${(item.boxItemModel.boxIndex ?: 0) + 1}/${item.boxItemModel.boxCountInOrder}",
                            project, printConfig
                        )
                    }
                }

                // On success, only this box's print count is updated; on failure, a toast names
                // the box code.
                PrintManager.print(
                    labelView, {
                        val orderItemList = arrayListOf<PrintOrderBoxCodeItemModel>()
                        item.boxItemModel?.apply {
                            orderItemList.add(item.boxItemModel)
                        }
                        PrintCountUtil.updateBoxSignPrintCount(orderItemList)
                    }, {
                        ToastFacade.showSuccess(
                            getString(R.string.box) + " " + item.boxItemModel.boxCode + " " + getString(
                                R.string.fail_to_print
                            )
                        )
                    }
                )
            }
        }

    }

    private fun loadBoxCodes() {
        // Without a dimension id the screen cannot load anything, so it shows a notice and pops.
        val dimensionId = arguments?.getString(ARG_DIMENSION_ID)
        if (dimensionId == null) {
            ToastFacade.showInfo(getString(R.string.need_incoming_line))
            pop()
            return
        }
        // A missing or non-Dimension argument falls back to Waybill.
        val dimension = arguments?.getSerializable(ARG_DEMENSION) as? Dimension
            ?: Dimension.Waybill
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            PrintBoxCodesTask.PrintBoxCodesRequestData(
                dimensionId,
                dimension.value
            ), PrintBoxCodesTask::class.java
        ) { task ->
            dismissLoadingDialog()
            when (val it = task.toExtStatus()) {
                is ApiResult.Success -> {
                    printConfig = it.data.data?.printConfigure
                    project = it.data.data?.project
                    lineSortList = it.data.data?.sortList
                    printType = it.data.data?.printType
                    // Taken from the first sort item only.
                    waybillId = it.data.data?.sortList?.firstOrNull()?.waybillId ?: ""
                    // Initially shows the first station rather than all stations.
                    if ((it.data.data?.sortList?.size ?: 0) > 0) {
                        populateList(
                            StationListDialog.StationListItem.StationItem(
                                task.response?.data?.sortList!![0]
                            )
                        )
                    } else ToastFacade.showSuccess(
                        getString(R.string.waybill_has_no_box_code)
                    )
                }
                is ApiResult.Failure -> {
                    ToastFacade.showWarning(it.errMsg)
                }
            }
        }
    }

    // value is the number sent in the request: 1 for a line, 2 for a waybill.
    enum class Dimension(val value: Int) {
        Line(1),
        Waybill(2)
    }

    companion object {
        const val ARG_DIMENSION_ID = "arg_dimension_id"
        const val ARG_DEMENSION = "arg_demension"
        /**
         * Stores the id and dimension in the arguments, which loadBoxCodes reads back by these
         * keys.
         */
        fun newInstance(dimensionID: String, dimension: Dimension): ChooseBoxLabelFragment {
            val args = Bundle()
            val fragment = ChooseBoxLabelFragment()
            args.putString(ARG_DIMENSION_ID, dimensionID)
            args.putSerializable(ARG_DEMENSION, dimension)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the layout whose views the synthetic accessors used throughout refer to.
        val view = inflater
            .inflate(com.evrario.extmse.driver.R.layout.fragment_choose_box_label, container, false)
        return view
    }
}
