/*
 * Shows a list of order models in an embedded expandable order view, with a change button whose
 * label follows that view's container state. The expandable view reports each state change through
 * a callback set in init, which sets the button text to the modify or associate string. Tapping
 * the button calls relateClickListener and records a tracking click. setOrderData shows or hides
 * the button and hands the list to the expandable view for binding.
 */
package com.evrario.extmse.driver.handover.receipt

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.handover.deliveryinfo.ExpandableOrderInfoView
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class RelatedOrderInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var orderModels: List<OrderModel> = listOf()

    var relateClickListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.related_orderinfo_view, this)
        // Set in init, so it is in place before setOrderData binds any list. A state not matched
        // by the listed cases yields null and leaves the current text unchanged.
        findViewById<ExpandableOrderInfoView>(ViewIds.expandableOrderInfoView).onContainerStateChanged =
            { containerState ->
                val text = when (containerState) {
                    ExpandableOrderInfoView.ContainerState.Single, ExpandableOrderInfoView.ContainerState.Open, ExpandableOrderInfoView.ContainerState.Close -> R.string.modify
                    ExpandableOrderInfoView.ContainerState.None -> R.string.associate
                    else -> null
                }
                text?.let {
                    findViewById<TextView>(ViewIds.changeRelateTv).text = ResourceUtils.getString(it)
                }
            }
        findViewById<TextView>(ViewIds.changeRelateTv).setOnClickListener {
            relateClickListener?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    fun setOrderData(orderModelList: List<OrderModel>, hideChangeButton: Boolean) {
        orderModels = orderModelList
        findViewById<TextView>(ViewIds.changeRelateTv).apply {
            visibility = if (hideChangeButton) View.GONE else View.VISIBLE
        }
        findViewById<ExpandableOrderInfoView>(ViewIds.expandableOrderInfoView).bindOrderModels(orderModelList)
    }
}
