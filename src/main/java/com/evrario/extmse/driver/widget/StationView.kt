/*
 * Shows a route's start and end stations by inflating a layout that holds two station item views.
 * Setting one ViewModel fans its four strings out into a StationItemView.ViewModel for each item.
 * The start item gets a highlighted dot and a connector line. The end item gets neither, and its
 * line view is also switched off right after inflation.
 */
package com.evrario.extmse.driver.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.gone
import app.extensions.sf
import com.evrario.extmse.driver.R
import kotlinx.android.synthetic.main.view_station.view.*
import kotlinx.android.synthetic.main.view_station_item.view.*

/**
 * 线路-起终点信息View
 */
class StationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    data class ViewModel(
        val startStationName: String,
        val startStationAddress: String,
        val endStationName: String,
        val endStationAddress: String
    )

    init {
        View.inflate(context, R.layout.view_station, this)
        /**
         * The end item's line view is handled at inflation, matching the showLine = false that the
         * setter later passes for it.
         */
        endStationView.lineView.sf().gone()
    }

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // A null model is stored, but both items keep showing whatever they last displayed.
            if (value == null) return
            startStationView.viewModel = StationItemView.ViewModel(
                value.startStationName,
                value.startStationAddress,
                isDotHighlight = true,
                showLine = true
            )
            endStationView.viewModel = StationItemView.ViewModel(
                value.endStationName,
                value.endStationAddress,
                isDotHighlight = false,
                showLine = false
            )
        }
}
