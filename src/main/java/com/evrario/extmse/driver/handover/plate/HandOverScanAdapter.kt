/*
 * Shows a list of hand-over waybills in a RecyclerView, one card per entry. The delete tap on a
 * row is passed back to the caller. The adapter holds the caller's own list, so the caller adds or
 * removes entries and then notifies the adapter. The delete listener only hands out the model of
 * the tapped row.
 */
package com.evrario.extmse.driver.handover.plate

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.HandOverScanModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class HandOverScanAdapter(data: ArrayList<HandOverScanModel>, private val deleteListener: ((HandOverScanModel) -> Unit)?) : RecyclerView.Adapter<HandOverScanAdapter.ViewHolder>() {

    /**
     * Same list object as the constructor argument, not a copy, so changes the caller makes show
     * up after a notify call.
     */
    private val waybills: ArrayList<HandOverScanModel> = data

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = waybills[position]
        // Both branches set the label prefix and the icon visibility because rows are recycled;
        // setting it in one case only would leave a previous row's external icon on screen.
        if (model.isExternalWaybill) {
            holder.itemView.findViewById<TextView>(ViewIds.waybillIdTv).text = "${ResourceUtils.getString(R.string.sf_parent_order)} ${model.showWaybillCode}"
            holder.itemView.findViewById<ImageView>(ViewIds.externalIconIv).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.waybillIdTv).text = "${ResourceUtils.getString(R.string.waybill_id)} ${model.showWaybillCode}"
            holder.itemView.findViewById<ImageView>(ViewIds.externalIconIv).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(ViewIds.startStationNameTv).text = model.startStationName
        holder.itemView.findViewById<TextView>(ViewIds.startStationAddrTv).text = model.startStationAddress
        holder.itemView.findViewById<TextView>(ViewIds.endStationNameTv).text = model.endStationName
        holder.itemView.findViewById<TextView>(ViewIds.endStationAddrTv).text = model.endStationAddress

        // Maps the failed-commit flag onto the card's selected state, so the layout's
        // selected-state styling marks entries whose commit failed.
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.waybillInfoCard).isSelected = model.isCommitFailed

        // The listener is replaced on every bind and captures this bind's model, so a recycled row
        // reports its current entry; with a null deleteListener the tap is still tracked but
        // nothing else happens.
        holder.itemView.findViewById<ImageView>(ViewIds.deleteTv).setOnClickListener {
            deleteListener?.invoke(model)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    override fun getItemCount(): Int {
        return waybills.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated without a parent, the root's layout attributes are not applied, so width and
        // height are set by hand to fill the row width.
        val rowView = View.inflate(parent.context, R.layout.item_scan_waybill, null)
        rowView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(rowView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        private val rowView: View = item
    }
}
