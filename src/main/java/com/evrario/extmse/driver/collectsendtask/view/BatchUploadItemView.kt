/*
 * A list row that inflates its own layout once when constructed. Each bind call copies the model's
 * waybill id and start and end station names into its text views. It then sets the selection
 * icon's background to the selected or unselected box drawable, according to isSelect.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.deliveryandcollect.BatchUploadPositionListItemModel

class BatchUploadItemView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        // Passing this as the root attaches the layout's children directly to this
        // ConstraintLayout, so bind can find them with findViewById on itself.
        View.inflate(context, R.layout.view_position_batch_upload_item, this)
    }

    fun bind(model: BatchUploadPositionListItemModel?) {
        findViewById<TextView>(ViewIds.waybillNoTV).apply {
            text = model?.sfWaybillId
        }

        findViewById<TextView>(ViewIds.startStationNameTv).apply {
            text = model?.startStation
        }

        findViewById<TextView>(ViewIds.endStationNameTv).apply {
            text = model?.endStation
        }


        findViewById<ImageView>(ViewIds.selectIV).apply {
            background = if (model?.isSelect!!) {
                resources.getDrawable(R.drawable.icon_box_select)
            } else {
                resources.getDrawable(R.drawable.icon_box_unselect)

            }
        }
    }
}
