/*
 * Wraps the station status layout and exposes a title property whose setter stores the value and
 * copies it into the title TextView.
 */
package com.evrario.extmse.driver.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

class BatchTaskStationStatusView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_station_status, this)
    }

    var title: String? = null
        set(value) {
            // Setting null clears the shown text; the getter returns the stored field, not the
            // TextView's text.
            field = value
            findViewById<TextView>(ViewIds.titleTV).text = value
        }


}
