/*
 * One row of the station list: it inflates its layout, forwards clicks to the callback held in its
 * view model, and redraws whenever a view model is assigned. Selection logic belongs to the owner
 * of the callback, not to the row, so the row only reflects isSelected as set elsewhere.
 */
package com.evrario.extmse.driver.home.intransitexception.choosestation

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.InTransitExceptionStationModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class StationItemView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * isSelected is mutable and shared with the owner's lists; the click callback receives this
     * same instance.
     */
    data class ViewModel(
        val stationModel: InTransitExceptionStationModel?,
        var isSelected: Boolean,
        val onSelectedClickCallback: (StationItemView.ViewModel) -> Unit
    )

    init {
        View.inflate(context, R.layout.item_in_transit_choose_station, this)

        /**
         * Without a view model a click is only tracked.
         */
        setOnClickListener {
            viewModel?.let { vm ->
                vm.onSelectedClickCallback(vm)
            }

            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    var viewModel: ViewModel? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value

            // Assigning null stores it but leaves the previous content on screen.
            value ?: return

            // The image's selected state mirrors isSelected.
            findViewById<ImageView>(ViewIds.selectorBoxIv).isSelected = value.isSelected
            findViewById<TextView>(ViewIds.stationNameTv).text = value.stationModel?.stationName
            findViewById<TextView>(ViewIds.stationAddressTv).text = value.stationModel?.stationAddress
        }
}
