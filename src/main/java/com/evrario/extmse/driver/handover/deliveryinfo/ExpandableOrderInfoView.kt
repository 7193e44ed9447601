/*
 * Shows the order and sub-order numbers of a list of orders, with every order after the first
 * hidden behind an open/close toggle. bindOrderModels stores the list and picks a ContainerState
 * from its size. setContainerState then sets the visibility of the toggle, mask and list, rebuilds
 * or extends the rows in relateOrderInfoLl, and reports the new state to onContainerStateChanged.
 * The open and close labels call the same method, so which rows are present depends on the order
 * of states: Close and Single leave only the first order's pair of rows, and Open appends the
 * rest.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class ExpandableOrderInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Single is one order with no toggle; Open and Close are the expanded and collapsed forms of a
     * multi-order list; None hides the list when there are no orders.
     */
    enum class ContainerState {
        Single,
        Open,
        Close,
        None
    }

    /**
     * The mask drawable is built from this value once in init, so assigning it later does not
     * recolor the mask.
     */
    var maskcolor: Int = Color.parseColor("#ffffff")

    init {
        // The attribute is read before the gradient below is created, so the gradient uses the
        // styled color or the default.
        context.obtainStyledAttributes(attributeSet, R.styleable.ExpandableOrderInfoView).apply {
            maskcolor = getColor(R.styleable.ExpandableOrderInfoView_orderInfoMaskColor, Color.parseColor("#ffffff"))
            recycle()
        }
        View.inflate(context, R.layout.expandable_orderinfo_view,this)

        findViewById<TextView>(ViewIds.openTv).setOnClickListener {
            setContainerState(ContainerState.Open)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<TextView>(ViewIds.closeTv).setOnClickListener {
            setContainerState(ContainerState.Close)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // BOTTOM_TOP puts maskcolor at the bottom edge and the second color at the top.
        findViewById<View>(ViewIds.maskView).setBackgroundDrawable(GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(maskcolor, Color.parseColor("#00ffffff"))
        ))
    }

    var onContainerStateChanged: ((state: ContainerState) -> Unit)? = null
    private var orderModels: List<OrderModel> = listOf()

    /**
     * Each order becomes two rows: this one, whose 16dp top margin separates it from the previous
     * order, and the sub-order row, whose 6dp margin keeps it close to this one.
     */
    private fun createOrderNumberView(model: OrderModel): TextView {
        val textView = TextView(context)
        // The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams.
        textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        (textView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, dp2pxApp(16f), 0, 0)
        textView.text = "${ResourceUtils.getString(R.string.order_number)}： ${model.showOrderCode}"
        textView.setTextColor(Color.parseColor("#333333"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        return textView
    }

    // Adds the views of every order after the first one
    private fun addRelatedOrderViews() {
        // The loop starts at 1 because the first order's rows are already in the container from
        // Close. With three orders it adds four rows, for a total of six.
        for (index in 1 until orderModels.size) {
            val orderModel = orderModels[index]
            findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).addView(createOrderNumberView(orderModel))
            findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).addView(createSubOrderNumberView(orderModel))
        }
    }

    private fun createSubOrderNumberView(model: OrderModel): TextView {
        val textView = TextView(context)
        textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        (textView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, dp2pxApp(6f), 0, 0)
        textView.text = "${ResourceUtils.getString(R.string.sub_order_number)}： ${model.sub_order_id}"
        textView.setTextColor(Color.parseColor("#333333"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        return textView
    }

    /**
     * The container is cleared first so that collapsing from Open drops the appended rows and
     * leaves only the two rows of order 0.
     */
    private fun resetRelatedOrderViews() {
        findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).removeAllViews()
        val orderNumberView = createOrderNumberView(orderModels[0])
        val subOrderNumberView = createSubOrderNumberView(orderModels[0])
        findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).addView(orderNumberView)
        findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).addView(subOrderNumberView)
    }

    /**
     * Unlike resetRelatedOrderViews, this does not clear the container; it relies on
     * bindOrderModels having emptied it just before choosing Single.
     */
    private fun addFirstOrderViews() {
        val orderNumberView = createOrderNumberView(orderModels[0])
        val subOrderNumberView = createSubOrderNumberView(orderModels[0])
        findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).addView(orderNumberView)
        findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).addView(subOrderNumberView)
    }

    private fun setContainerState(state: ContainerState) {
        when(state) {
            ContainerState.Open -> {
                findViewById<TextView>(ViewIds.openTv).visibility = View.GONE
                findViewById<TextView>(ViewIds.closeTv).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).visibility = View.VISIBLE
                findViewById<View>(ViewIds.maskView).visibility = View.GONE
                addRelatedOrderViews()
            }
            ContainerState.Close -> {
                findViewById<TextView>(ViewIds.closeTv).visibility = View.GONE
                findViewById<TextView>(ViewIds.openTv).visibility = View.VISIBLE
                findViewById<View>(ViewIds.maskView).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).visibility = View.VISIBLE
                resetRelatedOrderViews()
            }
            ContainerState.Single -> {
                findViewById<TextView>(ViewIds.openTv).visibility = View.GONE
                findViewById<TextView>(ViewIds.closeTv).visibility = View.GONE
                findViewById<View>(ViewIds.maskView).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).visibility = View.VISIBLE
                addFirstOrderViews()
            }
            ContainerState.None -> {
                findViewById<TextView>(ViewIds.openTv).visibility = View.GONE
                findViewById<TextView>(ViewIds.closeTv).visibility = View.GONE
                findViewById<View>(ViewIds.maskView).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).removeAllViews()
            }
        }

        // This runs for every state, including the one chosen by bindOrderModels, so a listener
        // that is already set also fires on each bind.
        onContainerStateChanged?.invoke(state)
    }

    fun bindOrderModels(orderModelList: List<OrderModel>) {
        // Clearing here matters for Single, whose branch only appends rows.
        findViewById<LinearLayout>(ViewIds.relateOrderInfoLl).removeAllViews()
        orderModels = orderModelList
        if (orderModelList.isEmpty()) {
            setContainerState(ContainerState.None)
        } else {
            // One order gives Single; two or more start collapsed in Close with only the first
            // order shown.
            setContainerState(if (orderModelList.size == 1) ContainerState.Single else ContainerState.Close )
        }
    }
}
