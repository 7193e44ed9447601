/*
 * Builds a vertically scrolling list that shows a work schedule as a mix of row kinds. The outer
 * class inflates the RecyclerView from layout, gives it the items through a private adapter, and
 * hands it to callers through recyclerView. The adapter maps each item's model class to a view
 * type, then maps that type to a row layout, which it inflates with data binding. The holder then
 * pushes the item into the binding as one variable and runs the binding at once.
 */
package com.evrario.extmse.driver.usercenter.workschedule.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.WorkScheduleCitySiteModel
import com.evrario.extmse.driver.model.WorkScheduleInfoModel
import com.evrario.extmse.driver.model.WorkScheduleModel
import com.evrario.extmse.driver.model.WorkScheduleRouteSiteModel
import com.evrario.extmse.driver.model.WorkScheduleSplitLine1
import com.evrario.extmse.driver.model.WorkScheduleSplitLine2
import com.evrario.extmse.driver.model.WorkScheduleSubTitleModel
import com.evrario.extmse.driver.model.WorkScheduleTitleModel

class WorkScheduleDetailView(private val context: Context, private val items: ArrayList<WorkScheduleModel>) {

    /**
     * Inflated with no parent, so the layout's root must itself be a RecyclerView or the cast
     * throws.
     */
    private val recycler = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_work_schedule_detail, null) as RecyclerView

    init {
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = WorkScheduleAdapter(items)
    }

    val recyclerView: View
        get() = recycler

    private class WorkScheduleAdapter(private val items: ArrayList<WorkScheduleModel>) :
            RecyclerView.Adapter<WorkScheduleViewHolder>() {

        /**
         * Type codes returned by getItemViewType and read back in onCreateViewHolder; 0 covers any
         * model class not listed below.
         */
        private var otherType = 0
        private val titleType = 1
        private val infoType = 2
        private val subTitleType = 3
        private val splitLine1Type = 4
        private val splitLine2Type = 5
        private val cityType = 6
        private val routeSiteType = 7

        override fun onBindViewHolder(holder: WorkScheduleViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
        }

        override fun getItemCount() = items.size

        /**
         * Branches are checked in order and the first match wins; for example a
         * WorkScheduleInfoModel yields 2 and later gets the item_workschedule_info layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when (val data = items[position]) {
                is WorkScheduleTitleModel -> titleType
                is WorkScheduleInfoModel -> infoType
                is WorkScheduleSubTitleModel -> subTitleType
                is WorkScheduleCitySiteModel -> cityType
                is WorkScheduleRouteSiteModel -> routeSiteType
                is WorkScheduleSplitLine1 -> splitLine1Type
                is WorkScheduleSplitLine2 -> splitLine2Type
                else -> otherType
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkScheduleViewHolder {
            var layout = R.layout.item_workschedule_split_1
            when (viewType) {
                titleType -> {
                    layout = R.layout.item_workschedule_title
                }
                infoType -> {
                    layout = R.layout.item_workschedule_info
                }
                subTitleType -> {
                    layout = R.layout.item_workschedule_sub_title
                }
                cityType -> {
                    layout = R.layout.item_workschedule_city_site
                }
                routeSiteType -> {
                    layout = R.layout.item_workschedule_route_site
                }
                splitLine1Type -> {
                    // 使用默认的分割线布局
                }
                splitLine2Type -> {
                    layout = R.layout.item_workschedule_split_2
                }
            }
            // Not attached to parent, since RecyclerView adds the row itself; the generic binding
            // type lets one holder class serve every row layout.
            val dataBinding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context),
                    layout, parent, false)
            return WorkScheduleViewHolder(dataBinding)
        }
    }

    private class WorkScheduleViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: Any) {
            // 1 为布局中数据变量的 id
            binding.setVariable(1, data)
            // Applies the new item now rather than on the next frame, so a recycled row does not
            // briefly show the previous item while scrolling.
            binding.executePendingBindings()
        }
    }
}
