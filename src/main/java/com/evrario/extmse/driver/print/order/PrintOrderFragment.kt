/*
 * Shows the printable waybills for one order number, lets the user pick some, and prints one sheet
 * per returned model. onViewCreated runs initViews and then loadPrintOrders, which fills the
 * shared `orders` list, finds the return waybill number and toggles the empty view. A confirm tap
 * runs printSelectedOrders, which checks Bluetooth, the selection and the printer connection. It
 * then reaches disableConfirmTemporarily, which calls requestSheetInfo with the selected numbers,
 * and addSheetViews prints each model. The adapter callback, the select-all toggle and both
 * requests all read or change the `orders` list.
 */
package com.evrario.extmse.driver.print.order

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
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseDialogFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.SfPrintOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.print.PrintCountUtil
import com.evrario.extmse.driver.print.PrintManager
import com.evrario.extmse.driver.print.PrintWaybillNoListTask
import com.evrario.extmse.driver.print.PrintWaybillSheetInfoTask
import com.evrario.extmse.driver.print.boxsign.PrinterSearchFragment
import app.toast.ToastFacade
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PrintOrderFragment: BaseDialogFragment() {

    companion object {

        /**
         * A null taskId becomes an empty orderNo, and loadPrintOrders still sends that empty value
         * to the list request.
         */
        fun newInstance(taskId: String?): PrintOrderFragment {
            val fragment = PrintOrderFragment()
            fragment.orderNo = taskId ?: ""
            return fragment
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
        titleView.setTitleText(getString(R.string.print))
    }

    /**
     * Set in initViews, which onViewCreated runs before loadPrintOrders, so the load callback can
     * call setData on it.
     */
    private lateinit var mAdapter: PrintOrderAdapter
    private var orderNo = ""
    /**
     * Number of the first order of type Return, or empty when there is none. It is passed to every
     * sheet view's bind.
     */
    private var returnWaybillNo = ""
    /**
     * Replaced on each successful load. The selection flags live on these items, and the adapter
     * callback and select-all toggle change them in place.
     */
    private var orders: ArrayList<SfPrintOrder> = arrayListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        loadPrintOrders()
    }

    /**
     * With count 3 the label becomes the confirm text followed by "(3)". With 0 it shows the plain
     * text.
     */
    private fun updateConfirmText(count: Int) {
        requireView().findViewById<TextView>(ViewIds.printOrderConfirmTv).apply {
            text = if (count > 0) {
                "${getString(R.string.confirm_printing)}($count)"
            } else {
                getString(R.string.confirm_printing)
            }
        }
    }

    private fun addSheetViews(models: ArrayList<PrintOrderModel>) {
        models.forEachIndexed { idx, model ->
            val sheetView = OrderPrintReceiverView(mActivity)
            // Adds 50 pixels of bottom padding to each sheet before it is bound and printed.
            sheetView.findViewById<ConstraintLayout>(R.id.printOrderReceiverViewContainerCl).setPadding(0, 0, 0, 50)
            // The index and total let each sheet know its place, so the second of three models
            // gets idx 1 and size 3.
            sheetView.bind(model, idx, models.size, returnWaybillNo)
            // Each sheet prints separately. Once printed, its print count is uploaded with at most
            // the first mail number, or an empty list.
            PrintManager.print(sheetView, successFun = {
                PrintCountUtil.updateSFWaybillPrintCount(arrayListOf<String>().apply {
                    model.mailNo?.firstOrNull()?.let {
                        add(it)
                    }
                })
            })
        }
    }

    private fun initViews() {
        mAdapter = PrintOrderAdapter(mActivity).apply {
            // Writes the adapter's reported order back at its position and then recounts. The
            // `selectedCount > 0` check keeps an empty list from marking select-all, since 0 would
            // equal orders.size. With 2 of 3 selected, the icon is off and the label shows "(2)".
            selectionListener = { order, position ->
                orders[position] = order

                val selectedOrders = arrayListOf<SfPrintOrder>().apply {
                    orders.forEach { if (it.isSelected) add(it) }
                }
                val selectedCount = selectedOrders.size
                requireView().findViewById<ImageView>(ViewIds.printOrderSelectAllIcon).apply {
                    isSelected = selectedCount > 0 && selectedCount == orders.size
                }
                updateConfirmText(selectedCount)
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.printOrderRv).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = mAdapter
        }

        requireView().findViewById<ImageView>(ViewIds.printOrderSelectAllIcon).apply {
            setOnClickListener {
                isSelected = !isSelected
                // Copies the toggled state into a local so the loop below applies the new value to
                // every order.
                val isSelected = isSelected
                orders.forEach {
                    it.isSelected = isSelected
                }
                mAdapter.setData(orders)
                // Derived from the toggle rather than recounted, so selecting all of 4 orders
                // shows "(4)".
                val selectedCount = if (isSelected) orders.size else 0
                updateConfirmText(selectedCount)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
        requireView().findViewById<TextView>(ViewIds.printOrderConfirmTv).apply {
            setOnClickListener {
                printSelectedOrders()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        // Prepares the print manager once the views exist and before any sheet can be printed.
        PrintManager.init()
    }

    private fun printSelectedOrders() {
        // Checks run in this order: Bluetooth enabled, at least one order selected, then a
        // connected printer. Each failed check stops the print.
        if (!checkBluetoothEnabled()) {
            return
        }
        if (orders.none { it.isSelected }) {
            ToastFacade.showInfo(getString(R.string.please_select_waybill_num_to_print))
            return
        }
        // A null device or name counts as not connected. In that case the printer search opens,
        // and its callback continues the print.
        if (BluetoothManager.currentConnectDevice?.device?.name?.isNotEmpty() == true) {
            disableConfirmTemporarily()
        } else {
            start(PrinterSearchFragment.create {
                disableConfirmTemporarily()
            })
        }
    }

    private fun requestSheetInfo() {
        // The loading dialog is dismissed first in the callback, whatever the outcome.
        showLoadingDialog()
        MultiThreadManager.with(this@PrintOrderFragment)
            .execute(
                PrintWaybillSheetInfoTask.PrintWaybillSheetInfoRequestData(
                    collectSelectedWaybillNos()
                ), PrintWaybillSheetInfoTask::class.java
            ) {
                dismissLoadingDialog()
                val result = it.toExtStatus()
                when (result) {
                    is ApiResult.Success -> {
                        // A null response, null data or an empty list shows the no-sheet-info
                        // toast instead of printing.
                        val models = (it.response as MotherResultModel<ArrayList<PrintOrderModel>>?)?.data
                        if (!models.isNullOrEmpty()) {
                            addSheetViews(models)
                        } else {
                            ToastFacade.showToast(getString(R.string.no_sheet_info))
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showToast(result.errMsg)
                    }
                }
            }
    }

    private fun loadPrintOrders() {
        showLoadingDialog()
        MultiThreadManager.with(this@PrintOrderFragment)
            .execute(
                PrintWaybillNoListTask.PrintWaybillNoListRequestData(orderNo),
                PrintWaybillNoListTask::class.java
            ) {
                dismissLoadingDialog()
                val result = it.toExtStatus()
                when (result) {
                    is ApiResult.Success -> {
                        // Missing data falls back to an empty list, so the adapter, the
                        // return-number lookup and the empty view all see a valid list.
                        orders = (it.response as MotherResultModel<ArrayList<SfPrintOrder>>?)?.data
                            ?: arrayListOf()
                        mAdapter.setData(orders)
                        findReturnWaybillNo()
                        updateEmptyView()
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showToast(result.errMsg)
                    }
                }
            }
    }

    /**
     * Keeps only selected orders with a non-empty number. Selected numbers A1, null and B2 give
     * "A1,B2", and no matches give an empty string.
     */
    private fun collectSelectedWaybillNos() = arrayListOf<String>().apply {
        orders.forEach {
            if (it.isSelected && !it.sfWaybillNo.isNullOrEmpty()) {
                add(it.sfWaybillNo!!)
            }
        }
    }.joinToString(",")

    private fun findReturnWaybillNo() {
        // On an empty list returnWaybillNo is left as it was.
        if (orders.isEmpty()) {
            return
        }
        val returnOrder = orders.firstOrNull {
            it.type == WayBillNoType.Return
        }
        returnWaybillNo = returnOrder?.sfWaybillNo ?: ""
    }

    private fun updateEmptyView() {
        if (orders.isEmpty()) {
            requireView().findViewById<View>(ViewIds.printOrderEmptyView).apply {
                visibility = View.VISIBLE
                // If the empty view has no such TextView, only its visibility changes.
                findViewById<TextView>(ViewIds.homeEmptyTitleTv)?.apply {
                    text = getString(R.string.no_waybill_number_to_print)
                }
            }
        } else {
            requireView().findViewById<View>(ViewIds.printOrderEmptyView).apply {
                visibility = View.GONE
            }
        }
    }

    // Blocks the confirm button for two seconds against repeated taps, then requests the sheet info.
    private fun disableConfirmTemporarily() {
        // When the view is already gone, the button is not locked, but the sheet request below
        // still runs.
        view?.findViewById<TextView>(ViewIds.printOrderConfirmTv)?.apply {
            isClickable = false
            postDelayed({
                // Looks the view up again through the fragment when the 2000 ms delay ends, so a
                // destroyed view is simply skipped.
                this@PrintOrderFragment.view?.findViewById<TextView>(ViewIds.printOrderConfirmTv)?.apply {
                    isClickable = true
                }
            }, 2000)
        }
        requestSheetInfo()
    }
}
