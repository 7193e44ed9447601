/*
 * Loads the print orders for one waybill number, lets the user select some of them, and prints the
 * selected ones through the cloud print client. On confirm, the printer status check and a
 * Bluetooth connection come first; without a named connected device, a printer-connect screen runs
 * first and starts printing when it is done. The selected numbers are joined with commas and used
 * to fetch sheet info. Each sheet is turned into print commands, which are queued and counted.
 * `printOrders` is shared by the list load, the selection handlers and the print request, and
 * `setupUi` must run before the list request because the callbacks use the lateinit adapter.
 */
package com.evrario.extmse.driver.print.medicine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BasePrintFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.SfPrintOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.print.CloudPrintUtils
import com.evrario.extmse.driver.print.PrintCountUtil
import com.evrario.extmse.driver.print.PrintUtils
import com.evrario.extmse.driver.print.order.OrderPrintReceiverView
import com.evrario.extmse.driver.print.order.PrintOrderAdapter
import com.evrario.extmse.driver.print.order.PrintOrderModel
import com.evrario.extmse.driver.print.PrintWaybillNoListTask
import com.evrario.extmse.driver.print.PrintWaybillSheetInfoTask
import com.evrario.extmse.driver.print.boxsign.PrinterConnectFragment
import com.evrario.extmse.driver.print.model.PrintModel
import com.evrario.extmse.driver.print.model.PrintTemplateDatasModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.elmelix.common.bean.CommandContent
import com.elmelix.lib.cloudprint.listener.GetCommandListener
import com.evrario.lib.multithreading.LogUtil
import lib.print.cloud.CloudPrintClient
import app.toast.ToastFacade

class PrintWaybillFragment : BasePrintFragment() {

    /**
     * Set only through `newInstance`, where a null argument becomes an empty string. It is sent
     * unchanged as the list request key.
     */
    private var waybillNo = ""
    /**
     * Each successful list load replaces this list as a whole. The `isSelected` flags on its
     * elements drive the select-all icon, the confirm count and which numbers are sent for
     * printing.
     */
    private var printOrders: ArrayList<SfPrintOrder> = arrayListOf()
    private lateinit var adapter: PrintOrderAdapter

    companion object {
        fun newInstance(waybillNo: String?): PrintWaybillFragment {
            return PrintWaybillFragment().apply {
                this.waybillNo = waybillNo ?: ""
            }
        }
    }

    private fun setupUi() {
        adapter = PrintOrderAdapter(mActivity).apply {
            // The order returned by the adapter is written back at its position. `selectedSize`
            // actually holds the total count and `originSize` the selected count. The select-all
            // icon lights only when at least one order is selected and all of them are: 3 of 3
            // lights it, while 2 of 3 or 0 of 0 does not.
            selectionListener = { printOrder, position ->
                printOrders[position] = printOrder
                val selectedSize = printOrders.size
                val originSize = printOrders.filter { it.isSelected }.size
                requireView().findViewById<ImageView>(ViewIds.printOrderSelectAllIcon).isSelected =
                    originSize > 0 && selectedSize == originSize
                updateConfirmText(originSize)
            }
        }
        val printOrderRv = requireView().findViewById<RecyclerView>(ViewIds.printOrderRv)
        printOrderRv.layoutManager = LinearLayoutManager(mActivity)
        printOrderRv.adapter = adapter

        requireView().findViewById<ImageView>(ViewIds.printOrderSelectAllIcon).setOnClickListener {
            this.onSelectAllClick(it)
        }
        requireView().findViewById<TextView>(ViewIds.printOrderConfirmTv).setOnClickListener {
            this.onConfirmTvClick(it)
        }
        PrintUtils.release()
    }

    private fun onSelectAllClick(view: View) {
        // The new state comes from the icon's own flag, not from the orders. With 4 orders and the
        // icon off, all 4 become selected and the button reads "(4)". When the icon is on, all are
        // cleared and the count goes back to 0.
        val isSelected = view.isSelected
        view.isSelected = !isSelected
        printOrders.forEach {
            it.isSelected = !isSelected
        }
        adapter.setData(printOrders)
        updateConfirmText(if (!isSelected) printOrders.size else 0)
    }

    private fun onConfirmTvClick(view: View) {
        checkAndPrint()
    }

    /**
     * The loading dialog is dismissed before the result is examined, so it closes on both success
     * and failure.
     */
    private fun requestWaybillNoList() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(PrintWaybillNoListTask.PrintWaybillNoListRequestData(waybillNo),
                PrintWaybillNoListTask::class.java,
                {
                    dismissLoadingDialog()
                    when (val result = it.extStatus()) {
                        is ApiResult.Success -> {
                            // A null response or null data falls back to an empty list. The return
                            // number and empty view are recomputed only after `printOrders` has
                            // been replaced.
                            val result =
                                (it.response as MotherResultModel<ArrayList<SfPrintOrder>>?)?.data
                            this.printOrders = result ?: arrayListOf()
                            this.adapter.setData(printOrders)
                            findReturnWaybillNo()
                            updateEmptyView()
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showToast(result.message)
                        }
                    }
                })
    }

    /**
     * Holds the `sfWaybillNo` of the first order of type Return. It is passed to every receiver
     * view bound during printing.
     */
    private var returnWaybillNo: String = ""

    private fun findReturnWaybillNo() {
        // An empty list leaves the previous value in place. A non-empty list with no Return order
        // resets it to empty.
        if (printOrders.isEmpty()) return
        returnWaybillNo = printOrders.firstOrNull { it.type == WayBillNoType.Return }?.sfWaybillNo ?: ""
    }

    /**
     * A count of zero or less shows the bare label. A count of 2 shows the label followed by
     * "(2)".
     */
    private fun updateConfirmText(selectedSize: Int) {
        val confirmTv = requireView().findViewById<TextView>(ViewIds.printOrderConfirmTv)
        if (selectedSize <= 0) {
            confirmTv.text = getString(R.string.confirm_printing)
        } else {
            confirmTv.text = getString(R.string.confirm_printing) + "(" + selectedSize + ")"
        }
    }

    /**
     * Called only after a successful list load. The empty view's title text is set each time the
     * list is empty.
     */
    private fun updateEmptyView() {
        if (printOrders.isEmpty()) {
            requireView().findViewById<View>(ViewIds.printOrderEmptyView).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.printOrderEmptyView)
                .findViewById<TextView>(ViewIds.homeEmptyTitleTv).text =
                getString(R.string.no_waybill_number_to_print)
        } else {
            requireView().findViewById<View>(ViewIds.printOrderEmptyView).visibility = View.GONE
        }
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_order_print, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        titleView.setTitle(getString(R.string.print))
    }

    /**
     * UI setup has to come before the request, because the response handler uses the adapter and
     * the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        requestWaybillNoList()
    }

    /**
     * Sends the comma-joined selected numbers. Null or empty sheet data only shows a toast and
     * prints nothing.
     */
    private fun requestSheetInfo() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(PrintWaybillSheetInfoTask.PrintWaybillSheetInfoRequestData(
                joinSelectedWaybillNos()),
                PrintWaybillSheetInfoTask::class.java,
                {
                    dismissLoadingDialog()
                    when (val result = it.extStatus()) {
                        is ApiResult.Success -> {
                            val result =
                                (it.response as MotherResultModel<ArrayList<PrintOrderModel>>?)?.data
                            if (result.isNullOrEmpty()) {
                                ToastFacade.showToast(getString(R.string.no_sheet_info))
                            } else {
                                printSheetInfos(result)
                            }
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showToast(result.message)
                        }
                    }
                })
    }

    /**
     * Selected orders with a null or empty `sfWaybillNo` are skipped. For example, selected "A",
     * "" and "B" give "A,B", and no usable selection gives "".
     */
    private fun joinSelectedWaybillNos(): String {
        val selectedWaybillNos = arrayListOf<String>()
        printOrders.forEach {
            if (it.isSelected && !(it.sfWaybillNo.isNullOrEmpty()))
                selectedWaybillNos.add(it.sfWaybillNo!!)
        }
        return selectedWaybillNos.joinToString(",")
    }

    /**
     * The base class status check gates everything here. After it, at least one selected order is
     * required, and otherwise an info toast is shown.
     */
    private fun checkAndPrint() {
        if (!checkPrintStatus()) return
        val selectedPrintOrder = printOrders.firstOrNull { it.isSelected }
        if (selectedPrintOrder == null) {
            val tip = getString(R.string.please_select_waybill_num_to_print)
            ToastFacade.showInfo(tip)
            return
        }
        // A current connection counts only if its device name is non-empty. Anything else opens
        // the connect screen, whose callback runs `startPrint`.
        if (BluetoothManager.currentConnection()?.let { !it.device.name.isNullOrEmpty() } == true) {
            startPrint()
            return
        }
        start(PrinterConnectFragment.newInstance {
            startPrint()
        })
    }

    /**
     * The confirm button is made unclickable for 2000 ms so repeated taps within that window do
     * not send duplicate sheet requests.
     */
    private fun startPrint() {
        view?.findViewById<TextView>(ViewIds.printOrderConfirmTv)?.run {
            isClickable = false
            postDelayed({
                resetConfirmClickable()
            }, 2000)
        }
        requestSheetInfo()
    }

    /**
     * Uses the nullable `view`, so the delayed reset does nothing if the view is gone by the time
     * it runs.
     */
    private fun resetConfirmClickable() {
        view?.findViewById<TextView>(ViewIds.printOrderConfirmTv)?.isClickable = true
    }

    /**
     * Each sheet gets its own receiver view, bound with its index, the total sheet count and the
     * return number. Each sheet also gets its own command request carrying one template entry.
     */
    private fun printSheetInfos(sheetInfos: ArrayList<PrintOrderModel>) {
        sheetInfos.forEachIndexed { index, sheetInfo ->
            val itemView = OrderPrintReceiverView(mActivity)
            itemView.findViewById<ConstraintLayout>(R.id.printOrderReceiverViewContainerCl)
                .setPadding(0, 0, 0, 50)
            itemView.bind(sheetInfo, index, sheetInfos.size, returnWaybillNo)
            val printModel = PrintModel(
                templateDatas = listOf(PrintTemplateDatasModel(
                    templateVersion = "1.0",
                    individualDataBean = sheetInfo,
                    customTemplateCode = "",
                    templateCode = "ess-sfts-otms_20231127"
                ))
            )
            CloudPrintClient.requestCommands(GsonProvider.gson.toJson(printModel),
                object : GetCommandListener {
                    override fun onSuccess(printCommands: List<String>?) {
                        printCommands?.forEach { json ->

                            json.replace("GAP-SENSE", "").let {
                                val command = GsonProvider.gson
                                    .fromJson(it, CommandContent::class.java).content
                                // The completion callback runs once per enqueued command. It
                                // updates the print count only for the first `mailNo` of this
                                // sheet, and passes an empty list when `mailNo` is null or empty.
                                CloudPrintUtils.enqueuePrint(command!!, {
                                    val waybillList = arrayListOf<String>()
                                    sheetInfo.mailNo?.firstOrNull()?.let { waybillList.add(it) }
                                    PrintCountUtil.updateSFWaybillPrintCount(waybillList)
                                })
                            }
                        }

                    }

                    // Shows the error message as a toast, or an empty toast if the message is
                    // null, and logs it under the "print" tag.
                    override fun onFailed(errCode: String?, errMsg: String?) {
                        ToastFacade.showToast(errMsg ?: "")
                        LogUtil.log("print", errMsg.toString())
                    }
                })
        }
    }
}
