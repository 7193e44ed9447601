/*
 * Fills one sub-task row inside a pack record card with the waybill id, box and gauge texts, a gap
 * separator and a tip marker.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordTaskModel

class PackRecordTaskView @JvmOverloads constructor(context: Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        View.inflate(context, R.layout.view_pack_record_task, this)
    }

    @SuppressLint("SetTextI18n")
    fun updateMe(model: PackRecordTaskModel?, isLast: Boolean) {
        // A null model or field shows as empty text rather than "null".
        findViewById<TextView>(ViewIds.packRecordWaybillTv).text = "${model?.sfWaybillId ?: ""}"
        findViewById<TextView>(ViewIds.packRecordTemperatureBoxTv).text = "${model?.temperatureBox ?: ""}"
        findViewById<TextView>(ViewIds.packRecordTemperatureGaugeTv).text = "${model?.temperatureGauge ?: ""}"
        // The last row hides its gap so no separator trails the card; the tip shows only when
        // isParentOrder returns true and stays hidden for a null model.
        findViewById<View>(ViewIds.gapView).visibility = if (isLast) View.GONE else View.VISIBLE
        findViewById<View>(ViewIds.tipView).visibility = if (model?.isParentOrder() == true) View.VISIBLE else View.GONE
    }
}
