/*
 * Shows one goods entry as a name line and an info line, inflated once at construction. It is
 * refreshed whenever its model is replaced.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

class GoodsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_delivery_goods_item, this)
    }

    /**
     * A plain holder for the two strings shown; neither is formatted by this view.
     */
    data class UIModel(val name: String, val info: String)

    /**
     * The initial empty model is assigned to the backing field directly, so the setter does not
     * run at construction. The text views keep whatever the layout defines until the first real
     * assignment.
     */
    var uiModel: UIModel = UIModel("", "")
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.nameTv).run {
                text = value.name
            }
            findViewById<TextView>(ViewIds.infoTv).run {
                text = value.info
            }
        }
}
