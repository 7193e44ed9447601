/*
 * Shows one selectable row per order and reports the number of selected orders through
 * onSelectBoxCountChangeListener whenever a row's selection changes. The adapter reads orderList
 * directly for binding, size and counting, so it works from the caller's current list.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableOrderModel

class ChooseRelateByOrderAdapter(private val orderList: ArrayList<SelectableOrderModel>, private val onSelectBoxCountChangeListener: (Int) -> Unit) :
    RecyclerView.Adapter<ChooseRelateByOrderAdapter.OrderViewHolder>() {

    inner class OrderViewHolder(private val item: SelectableOrderItemView) : RecyclerView.ViewHolder(item) {

        fun bindOrder(selectableOrderModel: SelectableOrderModel) {
            item.bind(selectableOrderModel)
        }
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val orderItem = orderList[position]
        holder.bindOrder(orderItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = SelectableOrderItemView(parent.context).also {
            // Every created row shares one callback, which recounts all orders from scratch.
            it.onSelectChangeListener = { onItemSelectChangeListener() }
        }
        return OrderViewHolder(view)
    }

    private fun onItemSelectChangeListener() {
        // For example, three orders with two selected pass 2 to the callback.
        val selectCount = orderList.count {
            it.isSelected
        }
        onSelectBoxCountChangeListener.invoke(selectCount)
    }

    override fun getItemCount(): Int {
        return orderList.size
    }
}
