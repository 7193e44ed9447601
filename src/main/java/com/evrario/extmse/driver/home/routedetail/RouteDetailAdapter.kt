/*
 * Feeds a RecyclerView with the fixed section views from SectionTypes.DefaultSections, one row per
 * section. Each section is wrapped in a RouteDetailItemView and given the current route detail
 * when it is bound.
 */
package com.evrario.extmse.driver.home.routedetail

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.model.RouteDetailModel
import com.evrario.extmse.driver.util.dp2pxApp

class RouteDetailAdapter(context: Context?) : RecyclerView.Adapter<RouteDetailAdapter.RouteDetailViewHolder>() {

    private var context: Context? = context
    /**
     * Built once, so each section view exists as a single instance. The context must not be null
     * here.
     */
    private val sections: SectionTypes = SectionTypes.DefaultSections(context!!)
    private var routeDetail: RouteDetailModel? = null

    class RouteDetailViewHolder(val rowView: RouteDetailItemView) : RecyclerView.ViewHolder(rowView)

    fun setRouteDetail(data: RouteDetailModel) {
        applyDetail(data)
    }

    /**
     * 赋值并刷新
     */
    private fun applyDetail(data:RouteDetailModel?){
        routeDetail = data
        // Rows are refreshed only when the data carries a basic-info sort status. Otherwise the
        // model is stored, but nothing redraws until the next bind.
        if (data?.basicInfo?.sortStatus != null) {
            notifyDataSetChanged()
        }
    }
    override fun getItemCount(): Int = sections.views.size

    /**
     * Using the position as the view type gives every section its own holder. sections.views holds
     * single instances, and a view can have only one parent.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteDetailViewHolder {
        val inflateView = sections.views[viewType];
        val rowView = RouteDetailItemView(parent.context).apply {
            view = inflateView
        }

        return RouteDetailViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: RouteDetailViewHolder, position: Int) {
        // Until data arrives, the rows are laid out empty.
        routeDetail?.let {
            holder.rowView.setData(it)
        }
        holder.rowView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            // Every row gets a 10 dp top margin. A lone section gets 110 dp below it, the last of
            // several sections gets 30 dp, and the others get none.
            when {
                sections.views.size == 1 -> {
                    setMargins(0, dp2pxApp(10f), 0, dp2pxApp(110f))
                }
                position == sections.views.size - 1 -> {
                    setMargins(0, dp2pxApp(10f), 0, dp2pxApp(30f))
                }
                else -> {
                    setMargins(0, dp2pxApp(10f), 0, 0)
                }
            }

        }
    }

    fun release() {
        context = null
    }
}
