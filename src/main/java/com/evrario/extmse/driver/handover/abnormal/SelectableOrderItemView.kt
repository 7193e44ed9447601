/*
 * A selectable row for a whole order that shows the order's ids and a nested list of its box
 * codes. A tap on the checkbox image or on the row flips the row, the image and the bound model's
 * isSelected together. It then reports the click to tracking and calls the listener. bind rebuilds
 * the box list each time, so the row always matches the order bound last.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableOrderModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class SelectableOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This is set by bind and updated by every toggle. It is null before the first bind, when a
     * toggle changes only the view.
     */
    var selectableOrderModel: SelectableOrderModel? = null
    var onSelectChangeListener: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.item_choose_relate_selectable_order, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setBackgroundResource(R.drawable.bg_selector_item_choose_relate)
        setPadding(0, dp2pxApp(10f), 0, dp2pxApp(10f))
        isSelected = false
        findViewById<ImageView>(ViewIds.selectorOrderIv).isSelected = false
        // The image has its own click listener, so a tap on it toggles once and is not also
        // handled by the row's listener.
        findViewById<ImageView>(ViewIds.selectorOrderIv).setOnClickListener {
            toggleSelected()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        setOnClickListener {
            toggleSelected()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun toggleSelected() {                                    //切换选择状态，并更新订单的选中状态
        isSelected = !isSelected
        findViewById<ImageView>(ViewIds.selectorOrderIv).isSelected = isSelected
        selectableOrderModel?.isSelected = isSelected
        // The listener runs after the model is updated, so the adapter's recount already sees this
        // change.
        onSelectChangeListener?.invoke()
    }

    fun bind(selectableOrderModel: SelectableOrderModel) {                  //绑定SelectableOrder到ui
        this.selectableOrderModel = selectableOrderModel
        // The row state is copied from the model, so a recycled row never keeps the previous
        // order's selection.
        isSelected = selectableOrderModel.isSelected
        findViewById<ImageView>(ViewIds.selectorOrderIv).isSelected = selectableOrderModel.isSelected
        findViewById<TextView>(ViewIds.orderIdTitleTv).text = ResourceUtils.getString(R.string.order_number) + "："
        findViewById<TextView>(ViewIds.orderIdTv).text = selectableOrderModel.orderDisplayModel.orderId
        findViewById<TextView>(ViewIds.suborderIdTv).text = selectableOrderModel.orderDisplayModel.suborderId
        // Clearing first matters because a recycled row still holds the previous order's box
        // views; without it, codes would pile up with each bind.
        findViewById<LinearLayout>(ViewIds.boxListLl).removeAllViews()
        for (boxCode in selectableOrderModel.boxCodeList) {
            findViewById<LinearLayout>(ViewIds.boxListLl).apply {
                // Each box view is inflated with no parent and then added with explicit width and
                // height, because the XML root's layout params are not applied without a parent.
                val filterBoxView = inflate(this@SelectableOrderItemView.context, R.layout.item_choose_relate_order_type_box, null)
                // The loop variable is a box model, and its boxCode field supplies the text. These
                // nested views are display only and have no click handling.
                filterBoxView.findViewById<TextView>(R.id.boxCodeTv).text = boxCode.boxCode
                addView(filterBoxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
        }
    }
}
