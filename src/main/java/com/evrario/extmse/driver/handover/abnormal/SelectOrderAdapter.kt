/*
 * A RecyclerView adapter that lists whole orders as selectable rows. Each row writes its selection
 * into the caller's SelectableOrderModel and then triggers a recount over the full list, and the
 * result goes to the constructor callback. The adapter keeps the caller's list itself, so
 * selection survives row recycling.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableOrderModel

class SelectOrderAdapter(private val orderList: ArrayList<SelectableOrderModel>, private val onSelectBoxCountChangeListener: (Int) -> Unit) : RecyclerView.Adapter<SelectOrderAdapter.OrderViewHolder>() {

    /**
     * This counts selected orders, not boxes, across the whole list, including rows off screen.
     * For example, three orders with two selected report 2, and an empty list reports 0.
     */
    private fun onItemSelectChangeListener() {
        var selectOrderCount = 0
        for (orderModel in orderList) {
            if (orderModel.isSelected) {
                selectOrderCount++
            }
        }
        onSelectBoxCountChangeListener.invoke(selectOrderCount)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bind(orderList[position])
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        // The listener is attached once, when the view is created; the model it updates is
        // whichever one was bound most recently.
        return OrderViewHolder(SelectableOrderItemView(parent.context).apply {
            onSelectChangeListener = {
                onItemSelectChangeListener()
            }
        })
    }

    inner class OrderViewHolder(private val item: SelectableOrderItemView): RecyclerView.ViewHolder(item) {
        fun bind(selectableOrderModel: SelectableOrderModel) {                     //绑定selectableOrderModel到SelectableOrderItemView
            item.bind(selectableOrderModel)
        }
    }
}
