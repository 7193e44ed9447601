/*
 * A list row that shows a waybill number and a start and end station, and reports taps through the
 * callback carried in its view model. Assigning viewModel fills the waybill text and the
 * StationView. A tap hands the current model to its onSelectedClickCallback and then records the
 * click for tracking. The row keeps no selection state of its own, so a changed selected flag
 * shows only after viewModel is assigned again.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.widget.StationView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class RelateOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    data class ItemViewModel(
        val wayBillId: String,
        var selected: Boolean,

        val startStationName: String,
        val startStationAddress: String,
        val endStationName: String,
        val endStationAddress: String,

        val onSelectedClickCallback: (viewModel: ItemViewModel) -> Unit
    )

    init {
        View.inflate(context, R.layout.view_relate_order_item, this)
        setOnClickListener {
            // The safe calls skip the whole invoke, argument included, when no model is set, so
            // the !! is only reached with a model present.
            viewModel?.onSelectedClickCallback?.invoke(viewModel!!)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    var viewModel: ItemViewModel? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            // Assigning null clears the stored model but leaves the texts that were last shown on
            // screen.
            if (value == null) return
            findViewById<TextView>(ViewIds.wayBillIdTv).apply {
                text = ResourceUtils.getString(R.string.waybill_id) + " " + value.wayBillId
                // The selected flag is shown only through the waybill TextView's selected state.
                isSelected = value.selected
            }

            findViewById<StationView>(ViewIds.stationView).viewModel = StationView.ViewModel(
                value.startStationName,
                value.startStationAddress,
                value.endStationName,
                value.endStationAddress
            )
        }
}
