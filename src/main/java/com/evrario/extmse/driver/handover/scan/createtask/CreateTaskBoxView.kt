/*
 * Renders one box row: the box code text, an unscanned label and a delete icon, all driven by
 * assigning a BoxViewModel. The setter stores the model and redraws the row, and a null model is
 * stored but leaves the current display untouched. The delete icon's listener reads viewModel at
 * click time, so it calls the handler of whatever model is bound then.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.*
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds.boxTv
import com.evrario.extmse.driver.ViewIds.deleteIv
import com.evrario.extmse.driver.ViewIds.unScanTv
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class CreateTaskBoxView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    var viewModel: BoxViewModel? = null
        set(value) {
            field = value
            val vm = value ?: return

            findViewById<TextView>(boxTv).apply {
                text = vm.showBoxCode
                sf().apply {
                    updateTextColor(vm.index)
                    // Selected boxes get State.Success styling and others State.Loading, while the
                    // text colour is chosen from the box's index.
                    textStyle(if (vm.selected) State.Success else State.Loading)
                }
            }

            if (vm.unscanned) {
                findViewById<TextView>(unScanTv).sf().gone()
            } else {
                findViewById<TextView>(unScanTv).sf().visible()
            }

            if (vm.deletable) {
                findViewById<ImageView>(deleteIv).sf().visible()
            } else {
                findViewById<ImageView>(deleteIv).sf().gone()
            }
        }

    init {
        View.inflate(context, R.layout.view_create_task_box, this)
        findViewById<ImageView>(deleteIv).apply {
            setOnClickListener {
                viewModel?.onDeleteClick?.invoke(this@CreateTaskBoxView)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    /**
     * Holder for one box row. boxCode and showBoxCode are fixed, and the other fields can change,
     * but the row only shows changes when a model is assigned to viewModel again.
     */
    class BoxViewModel(
        val boxCode: String,
        var index: Int,
        var selected: Boolean,
        var unscanned: Boolean,
        var deletable: Boolean,
        var onDeleteClick: ((CreateTaskBoxView) -> Unit)?,
        val showBoxCode: String
    )

}
