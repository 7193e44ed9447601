/*
 * Feeds a RecyclerView with at most two rows: the load list and the unload list of one
 * WaybillOrderInfoModel, each drawn by a LoadInfoView. setOrderModel rebuilds the groups and
 * refreshes the whole list. onBindViewHolder uses the model's external-order flag to choose
 * between the detailed layout and the summary layout.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.evrario.extmse.driver.model.LoadInfoModel
import com.evrario.extmse.driver.model.WaybillOrderInfoModel

import java.util.ArrayList

class LoadInfoAdapter : RecyclerView.Adapter<LoadInfoAdapter.LoadInfoViewHolder>() {

    private val groups = arrayListOf< ArrayList<LoadInfoModel> >()
    private var externalOrder = false
    private var hasLoadList = false

    fun setOrderModel(model: WaybillOrderInfoModel?) {
        groups.clear()
        hasLoadList = false
        model?.also { WaybillOrderInfoModel ->
            externalOrder = WaybillOrderInfoModel.isExternalOrder
            // The load list, when present, is added before unload, so it sits at position 0;
            // hasLoadList lets binding tell that apart from an unload-only model, where position 0
            // is the unload row.
            WaybillOrderInfoModel.load?.let {  hasLoadList = true ; groups.add( it ) }
            // A null list adds no row, but an empty non-null list still adds one row, which then
            // shows a zero count.
            WaybillOrderInfoModel.unload?.let {  groups.add( it ) }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = groups.size

    class LoadInfoViewHolder(val view: LoadInfoView): RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoadInfoViewHolder {
        return LoadInfoViewHolder(LoadInfoView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    override fun onBindViewHolder(holder: LoadInfoViewHolder, position: Int) {
        // Replaces the ViewGroup params given in onCreateViewHolder with LinearLayout params of
        // the same match-width, wrap-height size on every bind.
        holder.view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if( externalOrder ){
            holder.view.bindOrderList( groups[position] , hasLoadList && position == 0 )
        } else {
            holder.view.bindOrderListSummary(groups[position], hasLoadList && position == 0 )
        }
    }
}
