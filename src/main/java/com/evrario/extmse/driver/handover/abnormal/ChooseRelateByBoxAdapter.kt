/*
 * Shows orders and their boxes in one list, with a header row per order followed by a selectable
 * row per box, and reports how many boxes are selected whenever a box row changes. The rows come
 * from orderList only once, at construction, so later edits to orderList don't show up here.
 * getItemViewType sorts rows by model type, onCreateViewHolder builds the matching view, and
 * onBindViewHolder casts the model to match. The count is rebuilt from every row on each change,
 * not adjusted step by step.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.OrderDisplayModel
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableBoxModel
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableOrderModel

class ChooseRelateByBoxAdapter(private val orderList: ArrayList<SelectableOrderModel>, private val onSelectBoxCountChangeListener: (Int) -> Unit) : RecyclerView.Adapter<ChooseRelateByBoxAdapter.BoxViewHolder>() {

    inner class BoxViewHolder(private val item: View) : RecyclerView.ViewHolder(item) {

        fun bindOrder(orderDisplayModel: OrderDisplayModel) {
            (item as ChooseRelateDisplayOrderInfoItemView).bind(orderDisplayModel)
        }

        fun bindBox(selectableBoxModel: SelectableBoxModel) {
            (item as ChooseRelateSelectableBoxItemView).bind(selectableBoxModel)
        }

    }

    // Flattened list: each order's display model followed by its boxes
    private val displayItems = ArrayList<Any>().apply {
        // For example, orders A with two boxes and B with one box give five rows: A, A's two
        // boxes, B, then B's box.
        for (orderItem in orderList) {
            this.add(orderItem.orderDisplayModel)
            orderItem.boxCodeList.forEach { this.add(it) }
        }
    }

    override fun onBindViewHolder(holder: BoxViewHolder, position: Int) {
        // Type 0 rows always hold an OrderDisplayModel and get a ChooseRelateDisplayOrderInfoItemView, so the
        // casts depend on types and views staying in step.
        if (getItemViewType(position) == 0)
            holder.bindOrder(displayItems[position] as OrderDisplayModel)
        else
            holder.bindBox(displayItems[position] as SelectableBoxModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxViewHolder {
        val view = if (viewType == 0) {
            ChooseRelateDisplayOrderInfoItemView(parent.context)
        } else {
            ChooseRelateSelectableBoxItemView(parent.context).apply {
                // Only box rows get this listener, since order header rows have no selection that
                // affects the count.
                onSelectChangeListener = { onItemSelectChangeListener() }
            }
        }
        return BoxViewHolder(view)
    }


    fun onItemSelectChangeListener() {
        // Counts across all rows, including off-screen and recycled ones, by reading isSelected
        // from each model rather than from the views.
        val selectCount = displayItems.count { model ->
            model is SelectableBoxModel && model.isSelected
        }
        onSelectBoxCountChangeListener.invoke(selectCount)
    }

    override fun getItemCount(): Int {
        return displayItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any row that isn't an OrderDisplayModel gets type 1 and is treated as a
        // SelectableBoxModel.
        return if (displayItems[position] is OrderDisplayModel) {
            0
        } else {
            1
        }
    }

}
