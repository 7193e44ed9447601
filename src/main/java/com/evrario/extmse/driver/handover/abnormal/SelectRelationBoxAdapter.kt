/*
 * Flattens the caller's orders into one mixed list in which each order's header row is followed by
 * its box rows. Headers use ChooseRelateDisplayOrderInfoItemView and boxes use selectable box
 * rows. View type 0 means a header and 1 means a box, and creation, binding and the holder's casts
 * all depend on that mapping. The flat list is built once in init, so orders or boxes added to
 * orderList later never appear.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.OrderDisplayModel
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableBoxModel
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableOrderModel

class SelectRelationBoxAdapter(private val orderList: ArrayList<SelectableOrderModel>, private val onSelectBoxCountChangeListener: (Int) -> Unit) : RecyclerView.Adapter<SelectRelationBoxAdapter.MixedViewHolder>() {

    /**
     * This holds only OrderDisplayModel and SelectableBoxModel objects. For example, order A with
     * boxes a1 and a2 plus order B with box b1 gives A, a1, a2, B, b1: five rows.
     */
    private val items = arrayListOf<Any>()

    init {
        for (orderModel in orderList) {
            items.add(orderModel.orderDisplayModel)
            for (boxModel in orderModel.boxCodeList) {
                items.add(boxModel)
            }
        }
    }

    override fun onBindViewHolder(holder: MixedViewHolder, position: Int) {
        // The cast holds because the view type and the item's class come from the same check in
        // getItemViewType.
        if (getItemViewType(position) == 0) {
            holder.bindOrderDisplay(items[position] as OrderDisplayModel)
        } else {
            holder.bindSelectableBox(items[position] as SelectableBoxModel)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is OrderDisplayModel) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MixedViewHolder {
        val view = if (viewType == 0) {
            ChooseRelateDisplayOrderInfoItemView(parent.context)
        } else {
            // Only box rows get a listener, since header rows cannot be selected.
            ChooseRelateSelectableBoxItemView(parent.context).apply {
                onSelectChangeListener = {
                    onItemSelectChangeListener()
                }
            }
        }
        return MixedViewHolder(view)
    }

    /**
     * This counts selected boxes across all orders by reading the models rather than the views, so
     * rows scrolled off screen still count. For example, in A, a1, a2, B, b1 with a1 and b1
     * selected, it reports 2.
     */
    fun onItemSelectChangeListener() {
        var selectBoxCount = 0
        for (item in items) {
            if (item is SelectableBoxModel && item.isSelected) {
                selectBoxCount++
            }
        }
        onSelectBoxCountChangeListener.invoke(selectBoxCount)
    }

    /**
     * itemView is cast to the row class of the view type it was created with; calling the other
     * bind method on it would throw ClassCastException.
     */
    inner class MixedViewHolder(item: View): RecyclerView.ViewHolder(item) {

        fun bindOrderDisplay(orderDisplayModel: OrderDisplayModel) {                                   //绑定orderDisplayModel到ItemView
            (itemView as ChooseRelateDisplayOrderInfoItemView).bind(orderDisplayModel)
        }

        fun bindSelectableBox(selectableBoxModel: SelectableBoxModel) {            //绑定selectableBoxModel到ItemView
            (itemView as ChooseRelateSelectableBoxItemView).bind(selectableBoxModel)
        }
    }
}
