/*
 * Renders the flat row list that the detail activity builds, mapping each row model's class to a
 * view type. Header, city, route-site and footer rows use data-binding layouts that receive the
 * whole model as a binding variable. The exception block is an ExceptionInfoView built in code,
 * with margins, and it is given its view model directly. setItems replaces the whole list and
 * redraws every row.
 */
package com.evrario.extmse.driver.usercenter.history.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.marginTop
import app.extensions.sf
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.HistoryDetailCitySiteModelModel
import com.evrario.extmse.driver.model.HistoryDetailExceptionModel
import com.evrario.extmse.driver.model.HistoryDetailFooterModel
import com.evrario.extmse.driver.model.HistoryDetailHeaderModel
import com.evrario.extmse.driver.model.HistoryDetailModel
import com.evrario.extmse.driver.model.HistoryDetailRouteSiteModelModel

/**
 * 历史任务详情页adapter
 */
class HistoryDetailAdapter : RecyclerView.Adapter<HistoryDetailAdapter.HistoryDetailViewHolder>() {
    /**
     * This holds the caller's list instance, so changes the caller makes later are shown only
     * after the next notify.
     */
    private var items: ArrayList<HistoryDetailModel> = arrayListOf()

    fun setItems(group: ArrayList<HistoryDetailModel>) {
        this.items = group
        // A full refresh: every row is rebound, with no per-item diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Unknown model types map to 0, and onCreateViewHolder handles 0 like 4, using the footer
        // layout.
        return when (items[position]) {
            is HistoryDetailHeaderModel -> 1
            is HistoryDetailCitySiteModelModel -> 2
            is HistoryDetailRouteSiteModelModel -> 3
            is HistoryDetailFooterModel -> 4
            is HistoryDetailExceptionModel -> 5
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryDetailViewHolder {
        return when (viewType) {
            1 -> HistoryDetailViewHolder.BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_history_detail_header, parent, false))
            2 -> HistoryDetailViewHolder.BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_history_detail_city_site, parent, false))
            3 -> HistoryDetailViewHolder.BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_history_detail_route_site, parent, false))
            5 -> {
                val exceptionInfoView = ExceptionInfoView(parent.context).apply {
                    // Full width and wrap-content height, because this view is built in
                    // code, not inflated.
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                }
                val viewWrapper = exceptionInfoView.sf()
                // Margins of 10 on start and end and 5 on top are passed as floats; the extension
                // functions decide their units.
                viewWrapper.marginStart(10f)
                viewWrapper.marginEnd(10f)
                viewWrapper.marginTop(5f)
                HistoryDetailViewHolder.ExceptionViewHolder(exceptionInfoView)
            }
            else -> HistoryDetailViewHolder.BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_history_detail_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: HistoryDetailViewHolder, position: Int) {
        // An exception holder gets the wrapped view model through a safe cast, so a row of another
        // type sets null. Binding holders pass the whole row model to the binding.
        when (holder) {
            is HistoryDetailViewHolder.ExceptionViewHolder -> holder.view.viewModel = (items[position] as? HistoryDetailExceptionModel)?.viewModel
            is HistoryDetailViewHolder.BindingViewHolder -> holder.bind(items[position])
        }
    }

    /**
     * Sealed, so the when in onBindViewHolder can cover both holder kinds.
     */
    sealed class HistoryDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        class ExceptionViewHolder(val view: ExceptionInfoView) : HistoryDetailViewHolder(view)

        class BindingViewHolder(private val binding: ViewDataBinding) : HistoryDetailViewHolder(binding.root) {

            fun bind(data: Any) {
                // Every layout is bound with the fixed variable id 1, so each layout's bound
                // variable must have that generated id; otherwise setVariable returns false and
                // binds nothing.
                binding.setVariable(1, data)
                // Applies the binding at once, so a recycled row shows the new data before it is
                // laid out.
                binding.executePendingBindings()
            }
        }
    }
}
