/*
 * Lists split waybill items one row each, showing a 1-based task label, the waybill id and the ETA
 * formatted to the minute. setData swaps in the caller's list and redraws every row. Rows are
 * inflated from item_waybill_split, and their text views are looked up again on each bind.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.SplitWaybillItemModel
import app.resources.ResourceUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class WaybillSplitAdapter(private val context: Context) : RecyclerView.Adapter<WaybillSplitAdapter.WaybillSplitViewHolder>(){

    /**
     * setData replaces this with the caller's list rather than a copy, so later changes to that
     * list appear only after another notify.
     */
    private var items = ArrayList<SplitWaybillItemModel>()

    override fun onBindViewHolder(holder: WaybillSplitViewHolder, position: Int) {
        val splitWaybillItemModel = items[position]
        // The label is 1-based, so position 0 reads as the task string followed by 1.
        holder.itemView.findViewById<TextView>(ViewIds.taskIndexTv).text = ResourceUtils.getString(R.string.task) + "${position + 1}"
        holder.itemView.findViewById<TextView>(ViewIds.taskIdTv).text = splitWaybillItemModel.waybillId
        // eta holds seconds, so "60" becomes 60000 ms for Date; a null or non-numeric eta gives 0,
        // the epoch, formatted in the device's default time zone.
        holder.itemView.findViewById<TextView>(ViewIds.taskTimeTv).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date((splitWaybillItemModel.eta?.toLongOrNull() ?: 0L)* 1000))
    }

    fun setData(datas: ArrayList<SplitWaybillItemModel>) {
        items = datas
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WaybillSplitViewHolder {
        // The row is inflated against parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_waybill_split, parent, false)
        return WaybillSplitViewHolder(view)
    }

    class WaybillSplitViewHolder(private val view: View): RecyclerView.ViewHolder(view)
}
