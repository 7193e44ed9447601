/*
 * A read-only row that shows an order's id and sub-order id. SelectRelationBoxAdapter places it as
 * the header above that order's box rows. The layout is inflated once in init, and each bind only
 * overwrites the three texts, so a recycled instance can take another order.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.OrderDisplayModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import app.resources.ResourceUtils

class ChooseRelateDisplayOrderInfoItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.item_choose_relate_display_order, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The 8dp top and bottom padding is converted to pixels when the view is built, so it
        // scales with screen density.
        setPadding(0, dp2pxApp(8f), 0, dp2pxApp(8f))
    }

    fun bind(orderDisplayModel: OrderDisplayModel) {                  //绑定orderDisplayModel到ui
        // The title is built from the string resource plus a full-width colon on every bind.
        findViewById<TextView>(ViewIds.orderIdTitleTv).text = ResourceUtils.getString(R.string.order_number) + "："
        findViewById<TextView>(ViewIds.orderIdTv).text = orderDisplayModel.orderId
        findViewById<TextView>(ViewIds.suborderIdTv).text = orderDisplayModel.suborderId
    }
}
