/*
 * Renders one plate-number row: the number text, an underline coloured by selection state, and
 * delete and edit icons. Assigning viewModel rebinds every view and listener from the new value.
 * Clicks are reported through the callbacks held in that value, not handled here. Delete reports
 * the plate string, while edit and row clicks report the index.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.plate

import com.evrario.extmse.driver.util.dp2pxApp
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PlateNumberItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Changing plateNumber or selected on the same instance does not redraw the row. Assign a new
     * or the same object again to rebind.
     */
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        inflate(context, R.layout.view_plate_number_item, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Indents only the left side by 15dp.
        setPadding(dp2pxApp(15F), 0, 0, 0)
    }

    private fun bindViewModel() {
        viewModel?.apply {
            findViewById<TextView>(ViewIds.numberTv).text = plateNumber

            findViewById<View>(ViewIds.lineView).apply {
                // The underline colour is the only visual cue for selection.
                setBackgroundColor(getColor2(if (selected)
                    R.color.color_1d76df
                else
                    R.color.color_e6e6e6))
            }

            findViewById<ImageView>(ViewIds.deleteIv).setOnClickListener {
                // Listeners read the current viewModel when clicked, not when bound. If it is null
                // at that time, nothing is invoked, because the safe call on the callback
                // short-circuits.
                viewModel?.onDeleteView?.invoke(viewModel?.plateNumber ?: "")
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            findViewById<ImageView>(ViewIds.editTv).setOnClickListener {
                viewModel?.onSelectView?.invoke(viewModel?.index ?: 0)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            setOnClickListener {
                // Clicking anywhere else on the row reports the index through onClick, separately
                // from the edit icon's onSelectView.
                viewModel?.onClick?.invoke(viewModel?.index ?: 0)
                UatuViewTrackingManager.trackViewOnClick(it)
            }

        }
    }

    data class ViewModel(
            var plateNumber: String,
            var selected: Boolean,
            var expanded: Boolean,
            val index: Int,
            val onDeleteView: (String) -> Unit,
            val onSelectView: (Int) -> Unit,
            val onClick: (Int) -> Unit
    )
}
