/*
 * Shows scanned order codes and box codes in a RecyclerView and reports which one the user taps to
 * delete. Each row's layout comes from its RelationOrderBoxType. The delete icon carries the bound
 * item as its tag, so one listener per holder serves every later rebind.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import app.resources.ResourceUtils

class DeleteCodeAdapter(
    private val onDeleteCodeClick: (RelationOrderBoxType) -> Unit
) : RecyclerView.Adapter<DeleteCodeAdapter.ItemViewHolder>() {

    /**
     * This is a private copy. setItems replaces its contents, so later edits to the caller's list
     * do not show until setItems is called again.
     */
    private val dataSet = ArrayList<RelationOrderBoxType>()

    inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    fun setItems(items: ArrayList<RelationOrderBoxType>) {
        this.dataSet.clear()
        this.dataSet.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataSet.size

    /**
     * The layout resource id doubles as the view type, and onCreateViewHolder inflates it
     * directly, so order rows and box rows never share a holder.
     */
    override fun getItemViewType(position: Int) = dataSet[position].layoutRes

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Every layout used as a view type must contain deleteCodeIv, because the listener is
        // attached here once per holder rather than on each bind.
        view.findViewById<View>(R.id.deleteCodeIv).setOnClickListener { deleteCodeView ->
            if (deleteCodeView.tag is RelationOrderBoxType) {
                onDeleteCodeClick(deleteCodeView.tag as RelationOrderBoxType)
            }
        }
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val sealedOrderBox = dataSet[position]
        // Re-tagging on each bind keeps a recycled holder's click pointing at its current item.
        holder.view.findViewById<View>(R.id.deleteCodeIv).tag = sealedOrderBox
        if (sealedOrderBox is RelationOrderBoxType.OrderCodeItem) {
            holder.view.findViewById<TextView>(ViewIds.scannedOrderIdTitleTv).text =
                ResourceUtils.getString(R.string.order_number) + "："
            holder.view.findViewById<TextView>(ViewIds.scannedOrderIdTv).text =
                sealedOrderBox.orderId
            holder.view.findViewById<TextView>(ViewIds.scannedCodeValueTv).text =
                sealedOrderBox.subOrderId
        } else if (sealedOrderBox is RelationOrderBoxType.BoxCodeItem) {
            holder.view.findViewById<TextView>(ViewIds.scannedCodeValueTv).text =
                sealedOrderBox.showBoxCode
        }
    }
}
