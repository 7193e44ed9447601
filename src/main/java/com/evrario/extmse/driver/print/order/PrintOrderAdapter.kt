/*
 * Binds print orders to item_print_order rows, showing the waybill number, a parent, return or
 * sub-order label, the selection icon and a print count. A tap flips isSelected on the
 * SfPrintOrder itself, rebinds the whole list, then calls selectionListener with the order and its
 * view position before tracking. Selection state therefore lives on the data objects, not in the
 * adapter.
 */
package com.evrario.extmse.driver.print.order

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder
import com.solrodor.commonui.widget.recyclerview.delegate.DelegateAdapter
import com.solrodor.commonui.widget.recyclerview.delegate.ItemDelegate
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.deliveryandcollect.SfPrintOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class PrintOrderAdapter(private val context: Context) : DelegateAdapter<SfPrintOrder>(context) {

    /**
     * This is called after the flag is flipped, so the listener sees the new isSelected value.
     */
    var selectionListener: ((SfPrintOrder, Int) -> Unit)? = null

    init {
        addItemDelegate(PrintOrderItemDelegate())
    }

    override fun onBindItem(viewHolder: ItemViewHolder, data: SfPrintOrder, _dataPosition: Int, viewPosition: Int) {
        super.onBindItem(viewHolder, data, _dataPosition, viewPosition)
        val select = viewHolder.findView<ImageView>(R.id.printOrderItemSelectIcon)!!
        val sfWaybillNo = viewHolder.findView<TextView>(R.id.printOrderItemIdTv)!!
        val sfSumTv = viewHolder.findView<TextView>(R.id.printOrderItemLabelTv)!!
        val printCountTv = viewHolder.findView<TextView>(R.id.printCountTv)!!
        select.isSelected = data.isSelected
        sfWaybillNo.text = data.sfWaybillNo
        // Only Mother and Return types get their own label; any other type yields null, which
        // marks a sub-order below.
        val sfSum = when (data.type) {
            WayBillNoType.Mother -> context.getString(R.string.parent_order)
            WayBillNoType.Return -> context.getString(R.string.return_order_label)
            else -> null
        }
        val color: Int
        // The chosen color applies to the waybill number: sub-orders get 666666, and parent and
        // return orders get the darker 111111.
        if (sfSum == null) {
            color = context.resources.getColor(R.color.color_666666)
            sfSumTv.text = context.getString(R.string.sub_order)
        } else {
            color = context.resources.getColor(R.color.color_111111)
            sfSumTv.text = sfSum
        }
        sfWaybillNo.setTextColor(color)
        viewHolder.itemView.setOnClickListener {
            data.isSelected = !data.isSelected
            // Rebinding the whole list refreshes the tapped row's selection icon.
            notifyDataSetChanged()
            selectionListener?.invoke(data, viewPosition)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The count is shown only when printTimes is present and not "0". For example, "3" shows
        // print_printed + "3" + print_times; null, empty or "0" hides the view with GONE.
        if (!data.printTimes.isNullOrEmpty() && data.printTimes != "0") {
            printCountTv.visibility = View.VISIBLE
            printCountTv.text =
                ResourceUtils.getString(R.string.print_printed) + data.printTimes + ResourceUtils.getString(R.string.print_times)
        } else {
            printCountTv.visibility = View.GONE
        }
    }

    /**
     * This is the only delegate, so every row inflates item_print_order whatever its viewType.
     */
    class PrintOrderItemDelegate : ItemDelegate {
        override fun getItemLayout(viewType: Int): Int = R.layout.item_print_order
    }
}
