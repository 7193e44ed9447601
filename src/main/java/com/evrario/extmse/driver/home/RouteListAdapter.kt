/*
 * Shows route cards in a RecyclerView. updateData replaces the whole list with the routes of a
 * SortModel and stores the current sort key and sorted flag. onBindViewHolder hands each route and
 * those two values to a RouteCardView. A tap on a card reports its position and route to the
 * optional listener, then records the click for view tracking.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.util.dp2pxApp
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.RouteListDialog
import com.evrario.extmse.driver.home.view.RouteCardView
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class RouteListAdapter(private val listener: RouteListDialog.OnItemClickListener? = null) : RecyclerView.Adapter<RouteListAdapter.RouteViewHolder>() {

    /**
     * currentSort and isSorted are shared by every card, and only updateData changes them.
     */
    private var currentSort: String = ""
    private var isSorted: Boolean = false
    private val routes: ArrayList<RouteModel> = ArrayList()

    /**
     * 设置线路列表
     */
    fun updateData(model: SortModel?, currentSort: String, isSorted: Boolean) {
        this.currentSort = currentSort
        this.isSorted = isSorted
        // The list is cleared before copying. A null model or a null routeList therefore leaves
        // the adapter empty, and notifyDataSetChanged redraws every row.
        routes.clear()
        model?.routeList?.let {
            routes.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return routes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        return RouteViewHolder(RouteCardView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        // New params are built on every bind because holders are recycled and may still carry an
        // old margin. The first row gets a 15dp top margin and the last row a 15dp bottom margin.
        // With a single row only the top margin applies, because the first branch wins.
        val params = LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        when {
            position == 0 -> params.setMargins(0, dp2pxApp(15f), 0, 0)
            position == routes.size - 1 -> params.setMargins(0, 0, 0, dp2pxApp(15f))
            else -> {
            }
        }
        holder.routeView.run {
            layoutParams = params
            setOnClickListener {
                // With no listener, a tap is only recorded for tracking.
                listener?.onItemClick(position, routes[position])
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            bind(routes[position], currentSort, isSorted)
        }
    }

    class RouteViewHolder(private val view: RouteCardView): RecyclerView.ViewHolder(view) {
        val routeView get() = view
    }
}
