/*
 * Renders one waybill row in a delivery preparation list from an immutable UIModel. Assigning
 * uiModel copies its texts into child TextViews and sets or clears a recycle icon on the box
 * title. The box and goods click listeners forward to the model's callbacks and log each click for
 * tracking.
 */
package com.evrario.extmse.driver.collectsendtask.view

import app.extensions.sf
import app.extensions.updateDrawables
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class DeliveryPrepareWayBillItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):  ConstraintLayout(context, attrs, defStyleAttr) {

    data class UIModel(
        val waybillTitle: String,
        val waybillNo: String,
        val boxNum: String,
        val isRecycle: Boolean,
        val temperature: String,
        val goods: String,
        val onBoxClick: () -> Unit,
        val onGoodsClick: () -> Unit
    )

    /**
     * This block runs before the uiModel initializer below. That is fine because the listeners
     * read uiModel only when clicked, so they call the callbacks of the model assigned most
     * recently.
     */
    init {
        ViewGroup.inflate(context, R.layout.view_delivery_prepare_waybill_item, this)
        findViewById<View>(ViewIds.boxNumView).setOnClickListener {
            uiModel.onBoxClick()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        findViewById<View>(ViewIds.goodsView).setOnClickListener {
            uiModel.onGoodsClick()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * The initializer sets the backing field without running the setter, so the child views keep
     * their layout defaults until a model is assigned. Until then the empty lambdas make clicks do
     * nothing except tracking.
     */
    var uiModel = UIModel("", "", "", false,"", "", {}, {} )
    set(value) {
        field = value
        findViewById<TextView>(ViewIds.numberTitleTv).text = value.waybillTitle
        findViewById<TextView>(ViewIds.numberTv).text = value.waybillNo
        findViewById<TextView>(ViewIds.boxNumTv).text = value.boxNum
        findViewById<TextView>(ViewIds.temperatureTv).text = value.temperature
        findViewById<TextView>(ViewIds.goodsTv).text = value.goods
        // Each assignment sets the icon one way or the other, so a reused view whose isRecycle
        // changes from true to false loses the icon.
        if (value.isRecycle) {
            findViewById<TextView>(ViewIds.boxNumTitleTv).sf().updateDrawables(resources.getDrawable(R.drawable.icon_delivery_box_recycle))
        } else {
            findViewById<TextView>(ViewIds.boxNumTitleTv).sf().updateDrawables()
        }
    }
}
