/*
 * Shows one station row by inflating its layout into itself and filling in the name, address, dot
 * colour and connecting line from whatever ViewModel is assigned.
 */
package com.evrario.extmse.driver.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

/**
 * 站点信息显示控件
 */
class StationItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    init {
        View.inflate(context, R.layout.view_station_item, this)
    }

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // Assigning null only clears the field; the views keep showing the previous station.
            if (value == null) return
            findViewById<TextView>(ViewIds.stationNameTv).text = value.stationName
            findViewById<TextView>(ViewIds.stationAddressTv).text = value.stationAddress
            // Blue dot for a highlighted station, grey otherwise; showLine false removes the line
            // along with the space it takes.
            findViewById<View>(ViewIds.dotView).background = resources.getDrawable(
                    if (value.isDotHighlight) R.drawable.shape_round_blue
                    else R.drawable.shape_round_gray
            )
            findViewById<View>(ViewIds.lineView).visibility = if (value.showLine) View.VISIBLE else View.GONE
        }

    data class ViewModel(
            val stationName: String,
            val stationAddress: String,
            val isDotHighlight: Boolean,
            val showLine: Boolean
    )
}
