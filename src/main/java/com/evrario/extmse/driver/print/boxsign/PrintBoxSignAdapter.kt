/*
 * Shows a flat, selectable list of order headers, box-code rows and dividers for label printing.
 * Selection lives in the item models, where a null flag counts as unselected. Clicking an order's
 * icon selects or clears that order and its whole box list. Clicking a box row flips that box and
 * then recomputes its order from the order's box list. Every change goes through
 * notifySelectionChanged, which reports the selected box count and the all-selected flag and then
 * redraws. setItems must supply the list before selection calls have anything to act on.
 */
package com.evrario.extmse.driver.print.boxsign

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder
import com.solrodor.commonui.widget.recyclerview.adapter.BaseItemAdapter
import com.solrodor.commonui.widget.recyclerview.delegate.ItemDelegate
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.PrintOrderItemModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class PrintBoxSignAdapter(context: Context,
                          private val onOrderItemClick: (item: PrintOrderItemModel) -> Unit,
                          private val onAllSelectedChangeCallback: (isAllSelected: Boolean) -> Unit,
                          private val onSelectedNumChangedCallback: (num: Int) -> Unit) : BaseItemAdapter<PrintListItem>(context), View.OnClickListener {

    private var items: ArrayList<PrintListItem> = arrayListOf()

    // The view type of an item is its layout resource.
    class ItemTypeProvider : ItemDelegate {

        // Data that is not a PrintListItem falls back to the divider layout, so an unknown item
        // never lacks a view type.
        override fun getViewType(data: Any): Int = (data as? PrintListItem ?: PrintListItem.DivideItem).layoutRes

        // The view type already is the layout resource id, so it is returned unchanged.
        override fun getItemLayout(viewType: Int): Int {
            return viewType
        }
    }

    init {
        addItemDelegate(ItemTypeProvider())
    }

    override fun convert(viewHolder: ItemViewHolder, data: PrintListItem, position: Int, viewType: Int) {
        super.convert(viewHolder, data, position, viewType)
        when (data) {
            is PrintListItem.OrderItem -> {
                // The lookups use !!, so each row layout must contain these ids or binding throws.
                val orderNoSelectIconIv = viewHolder.findView<ImageView>(R.id.orderNoSelectIconIv)!!
                val orderNoTv = viewHolder.findView<TextView>(R.id.orderNoTv)!!
                val subOrderIdTv = viewHolder.findView<TextView>(R.id.subOrderIdTv)!!
                val container = viewHolder.findView<View>(R.id.orderNoContainerCl)!!
                orderNoSelectIconIv.setOnClickListener(this)
                // The tag carries the bound item, so onClick can recover it from the view alone.
                orderNoSelectIconIv.tag = data
                container.setOnClickListener(this)
                container.tag = data
                orderNoSelectIconIv.isSelected = data.orderModel.isSelected ?: false
                orderNoTv.text = "${data.orderTitleShowType.showName}: ${data.orderModel.orderId}"
                subOrderIdTv.text = "${ResourceUtils.getString(R.string.sub_order_number)}：${data.orderModel.subOrderId}"
            }
            is PrintListItem.BoxCodeItem -> {
                val boxLabelTv = viewHolder.findView<TextView>(R.id.orderIdTv)!!
                val selectIcon = viewHolder.findView<ImageView>(R.id.selectIconIv)!!
                val selectContainer = viewHolder.findView<View>(R.id.boxLabelSelectContainerCl)!!
                val printCountTv = viewHolder.findView<TextView>(R.id.printCountTv)!!
                selectContainer.setOnClickListener(this)
                selectContainer.tag = data
                boxLabelTv.text = data.boxItemModel.boxCode
                selectIcon.isSelected = data.boxItemModel.isSelected ?: false
                // The count line is hidden for null, empty or "0". For "3" it reads as the printed
                // label, then 3, then the times label.
                if (data.boxItemModel.printTimes.isNullOrEmpty() || data.boxItemModel.printTimes == "0") {
                    printCountTv.visibility = View.GONE
                } else {
                    printCountTv.visibility = View.VISIBLE
                    printCountTv.text = StringBuilder().append(ResourceUtils.getString(R.string.print_printed).toString()).append(data.boxItemModel.printTimes).append(ResourceUtils.getString(R.string.print_times))
                }
            }
            PrintListItem.DivideItem -> {
            }
        }
    }

    private fun setBoxCodesSelected(model: PrintOrderItemModel, isSelected: Boolean) {
        // A null boxCodeList leaves nothing to change.
        model.boxCodeList?.forEach { item ->
            item.isSelected = isSelected
        }
    }

    // Reports the selected box count and whether every order and box is selected, then refreshes the list.
    private fun notifySelectionChanged() {
        // The result is true when no order or box row is false or null, and dividers never block
        // it. An empty list gives true.
        val isAllSelected = items.firstOrNull {
            when (it) {
                is PrintListItem.OrderItem -> it.orderModel.isSelected == false || it.orderModel.isSelected == null
                is PrintListItem.BoxCodeItem -> it.boxItemModel.isSelected == false || it.boxItemModel.isSelected == null
                is PrintListItem.DivideItem -> false
            }
        } == null
        // Only box rows are counted. Two orders with five boxes, two of them ticked, report 2.
        onSelectedNumChangedCallback(items.filter { it is PrintListItem.BoxCodeItem && it.boxItemModel.isSelected == true }.size)
        onAllSelectedChangeCallback(isAllSelected)
        // The whole list is redrawn so order icons pick up changes made to their boxes.
        notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.orderNoSelectIconIv -> {
                    val itemData = v.tag as? PrintListItem.OrderItem
                    if (itemData != null) {
                        // The icon's current state is flipped and written to both the view and the
                        // model.
                        val isSelected = !v.isSelected
                        v.isSelected = isSelected
                        itemData.orderModel.isSelected = isSelected
                        // The order's new state is copied onto every entry of its boxCodeList.
                        setBoxCodesSelected(itemData.orderModel, isSelected)
                        notifySelectionChanged()
                    }
                }
                R.id.orderNoContainerCl -> {
                    val itemData = v.tag as? PrintListItem.OrderItem
                    if (itemData != null) {
                        // Tapping the container only forwards the order model and leaves selection
                        // unchanged.
                        onOrderItemClick.invoke(itemData.orderModel)
                    }
                }
                R.id.boxLabelSelectContainerCl -> {
                    val itemData = v.tag as? PrintListItem.BoxCodeItem
                    if (itemData != null) {
                        // The icon is looked up inside the tapped container, whose tag holds the
                        // box item.
                        val target = v.findViewById<ImageView>(R.id.selectIconIv)
                        val isSelected = !target.isSelected
                        target.isSelected = isSelected
                        itemData.boxItemModel.isSelected = isSelected
                        // The owning order is matched by subOrderId.
                        items.forEach { item ->
                            if (item is PrintListItem.OrderItem && item.orderModel.subOrderId == itemData.boxItemModel.subOrderId) {
                                // The order is selected only when every entry of its box list is
                                // true. A null list also yields true.
                                item.orderModel.isSelected =
                                        item.orderModel.boxCodeList?.firstOrNull { it.isSelected != true } == null
                                notifySelectionChanged()
                            }
                        }
                    }
                }

            }
        }
        UatuViewTrackingManager.trackViewOnClick(v)
    }

    fun selectAll(isSelected: Boolean) {
        // Only order rows are touched here. Their boxes follow through setBoxCodesSelected.
        items.forEach { item ->
            if (item is PrintListItem.OrderItem) {
                item.orderModel.isSelected = isSelected
                setBoxCodesSelected(item.orderModel, isSelected)
            }
        }
        notifySelectionChanged()
    }

    fun setItems(items: ArrayList<PrintListItem>) {
        // The caller's list is kept as the shared list, used both for selection and by the base
        // adapter.
        this.items = items
        setData(this.items)
        notifySelectionChanged()
    }

    /**
     * This is the same list the adapter mutates, so it carries the current selection flags.
     */
    fun getItems(): ArrayList<PrintListItem> {
        return items
    }

}
