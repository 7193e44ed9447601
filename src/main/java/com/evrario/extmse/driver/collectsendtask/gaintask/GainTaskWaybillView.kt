/*
 * Custom ConstraintLayout that inflates the waybill item layout into itself and lets callers set
 * the waybill title and its text color.
 */
package com.evrario.extmse.driver.collectsendtask.gaintask

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.getColor2
import kotlinx.android.synthetic.main.item_delivery_gain_task_waybill.view.*

class GainTaskWaybillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Adds the layout's children to this view at construction, so waybillIdTv exists before
        // any update call.
        View.inflate(context, R.layout.item_delivery_gain_task_waybill, this)
    }

    // Uses color_e12f2f when hasReturnGoods is true and color_333333 otherwise, then sets the
    // title; each call replaces both color and text.
    fun updateWaybillId(hasReturnGoods: Boolean, title: String) {
        if (hasReturnGoods) {
            waybillIdTv.setTextColor(getColor2(R.color.color_e12f2f))
        } else {
            waybillIdTv.setTextColor(getColor2(R.color.color_333333))
        }
        waybillIdTv.text = title
    }
}
