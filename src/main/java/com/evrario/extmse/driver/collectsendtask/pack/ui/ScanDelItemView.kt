/*
 * A removable text item: assigning scanDelViewModel shows its content, and tapping the delete icon
 * hands that same model to its own onDelClickListener, so the owner learns which entry to remove.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class ScanDelItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_temperature, this)

        findViewById<ImageView>(ViewIds.tmDelIv).setOnClickListener { view ->
            this.scanDelViewModel?.let {
                viewModel ->
                viewModel.onDelClickListener.invoke(viewModel)
            }
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    var scanDelViewModel: ScanDelViewModel? = null
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.tmTV).text = value?.content
        }

    /**
     * colorId is a color resource id, resolved through ResourceUtils before it paints the item's
     * container.
     */
    fun setBackGroundColor(colorId: Int) {
        findViewById<ConstraintLayout>(ViewIds.itemCl).setBackgroundColor(ResourceUtils.getColor(colorId))
    }

    /**
     * The fields are var, but changing content after assignment does not refresh the text; only
     * reassigning scanDelViewModel does.
     */
    data class ScanDelViewModel(
            var content:String,
            var onDelClickListener: ((ScanDelViewModel) -> Unit)
    )
}
