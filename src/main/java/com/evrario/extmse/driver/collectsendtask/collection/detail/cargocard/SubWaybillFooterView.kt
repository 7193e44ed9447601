/*
 * Shows a footer with an expand toggle and an add-sub-waybill button, driven by a ViewModel of
 * three flags and two callbacks. Every setter writes into the current model and then calls
 * updateViews, which redraws visibility, label and arrow from that model alone. Each click runs
 * the model's callback first and then reports the view to the tracking manager.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard

import app.extensions.gone
import app.extensions.sf
import app.extensions.visible
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_add_sub_waybill_footer.view.*
import app.resources.ResourceUtils

class SubWaybillFooterView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The view's setters change these flags in place, so any other holder of the same instance
     * sees the changes.
     */
    data class ViewModel(
        var showExpandEntrance: Boolean,
        var isExpand: Boolean,
        var canAddSubWaybill: Boolean,
        val expandCallback: () -> Unit,
        val addSubWaybillCallback: () -> Unit
    )

    /**
     * Assigning a model redraws at once; assigning null leaves the views unchanged.
     */
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            updateViews()
        }

    var canAddSubWaybill: Boolean? = null
        set(value) {
            field = value
            // Null becomes false. With no view model, the value stays only in this property:
            // updateViews ignores it, and it is not copied into a model assigned later.
            viewModel?.canAddSubWaybill = value ?: false
            updateViews()
        }

    var showExpandEntrance: Boolean? = null
        set(value) {
            field = value
            viewModel?.showExpandEntrance = value ?: false
            updateViews()
        }

    /**
     * The expand state is kept only in the model, so without one this call does nothing.
     */
    fun setExpand(isExpand: Boolean?) {
        viewModel?.isExpand = isExpand ?: false
        updateViews()
    }

    /**
     * Inflate before wiring listeners, because the synthetic expandTv and addSubWaybillTv lookups
     * need the inflated children.
     */
    init {
        View.inflate(context, R.layout.view_add_sub_waybill_footer, this)
        expandTv.setOnClickListener {
            viewModel?.expandCallback?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        addSubWaybillTv.setOnClickListener {
            viewModel?.addSubWaybillCallback?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    // Applies the view model's visibility, label and arrow icon to the footer buttons.
    private fun updateViews() {
        viewModel?.run {
            if (showExpandEntrance) {
                expandTv.sf().visible()
            } else {
                expandTv.sf().gone()
            }
            if (canAddSubWaybill) {
                addSubWaybillTv.sf().visible()
            } else {
                addSubWaybillTv.sf().gone()
            }
            if (isExpand) {
                expandTv.text = "收起子单"
                expandTv.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_arrow_up_small), null, null, null)
            } else {
                expandTv.text = "查看子单"
                expandTv.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_arrow_down_small), null, null, null)
            }
        }
    }
}
