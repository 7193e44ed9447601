/*
 * A selectable row for one box code that keeps three things in step: the row's selected state, the
 * checkbox image's state and the bound model's isSelected flag. A tap on the image or on the row
 * toggles all three, reports the click to tracking, and then calls the optional listener so the
 * owning adapter can recount. Selection lives in the model, so rebinding a recycled row restores
 * the right state.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.handover.abnormal.SelectRelatePopup.SelectableBoxModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class ChooseRelateSelectableBoxItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This is the model from the last bind, and toggles write into it. It is null before the first
     * bind; a toggle then changes only the view.
     */
    private var orderBoxModel: SelectableBoxModel? = null
    var onSelectChangeListener: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.item_choose_relate_selectable_box, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setBackgroundResource(R.drawable.bg_selector_item_choose_relate)
        isSelected = false
        findViewById<ImageView>(ViewIds.selectorBoxIv).isSelected = false
        // The image has its own click listener, so a tap on it toggles once and does not also
        // reach the row's listener.
        findViewById<ImageView>(ViewIds.selectorBoxIv).setOnClickListener {
            toggleSelected()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        setOnClickListener {
            toggleSelected()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun toggleSelected() {                                                   //切换选择状态
        isSelected = !isSelected
        findViewById<ImageView>(ViewIds.selectorBoxIv).isSelected = isSelected
        orderBoxModel?.isSelected = isSelected
        // The listener runs after the model is updated, so any count it takes already includes
        // this change.
        onSelectChangeListener?.invoke()
    }

    fun bind(selectableBoxModel: SelectableBoxModel) {                   //绑定selectableBoxItem到ui
        orderBoxModel = selectableBoxModel
        findViewById<ImageView>(ViewIds.selectorBoxIv).isSelected = selectableBoxModel.isSelected
        findViewById<TextView>(ViewIds.boxCodeTv).text =
                ResourceUtils.getString(R.string.box_code) + "：" + selectableBoxModel.boxCode
        // The row state is set from the model rather than flipped, so a recycled view shows the
        // new box's state and not the previous box's.
        isSelected = selectableBoxModel.isSelected
    }
}
