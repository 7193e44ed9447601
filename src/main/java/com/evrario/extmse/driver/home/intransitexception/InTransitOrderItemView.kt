/*
 * A ConstraintLayout row that inflates an order item layout and shows an order's display code and
 * sub-order id. Assigning viewModel writes both labels at once.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.OrderModel

class InTransitOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    var viewModel: OrderViewModel? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            // A null model is only stored, and the labels keep whatever text they last showed.
            if (value == null) return
            // A missing order model or field becomes an empty string, so the label is blanked.
            findViewById<TextView>(ViewIds.orderValueTv).text = value.orderModel?.showOrderCode ?: ""
            findViewById<TextView>(ViewIds.subOrderValueTv).text = value.orderModel?.sub_order_id ?: ""
        }

    init {
        inflate(context, R.layout.view_in_transit_exception_order_item, this)
    }

    data class OrderViewModel(
        val orderModel: OrderModel?
    )
}
