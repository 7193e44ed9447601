/*
 * Inflates a waybill row that shows a labelled waybill id, a start and end station pair and a
 * delete label. Assigning viewModel fills the text and station view. Tapping delete passes the
 * current model to that model's own callback, then records the click for tracking.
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

class InTransitWaybillItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    var viewModel: WaybillViewModel? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            if (value == null) return
            // The label is the localized string, a space, then the id; the default empty id leaves
            // the label with a trailing space.
            findViewById<TextView>(ViewIds.waybillIdTv).text = ResourceUtils.getString(R.string.waybill_id) + " " + value.waybillId
            // Fields are passed by position as start name, start address, end name, end address,
            // so they must keep this order.
            findViewById<StationView>(ViewIds.stationView).viewModel = StationView.ViewModel(
                value.startStationName,
                value.startStationAddress,
                value.endStationName,
                value.endStationAddress
            )
        }

    init {
        inflate(context, R.layout.view_in_transit_order_item, this)
        // The listener is set once but reads viewModel at click time, so it uses the latest model.
        // With no model or no callback, only tracking runs.
        findViewById<TextView>(ViewIds.deleteTv).setOnClickListener { view ->
            viewModel?.let { vm -> vm.onDeleteClickCallback?.invoke(vm) }
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    fun setDeleteVisible(visible: Boolean) {
        // GONE removes the label from layout, not just from sight.
        findViewById<TextView>(ViewIds.deleteTv).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Because the callback is a constructor property, equals and hashCode also compare the lambda.
     */
    data class WaybillViewModel(
        val waybillId: String = "",
        val startStationName: String = "",
        val startStationAddress: String = "",
        val endStationName: String = "",
        val endStationAddress: String = "",
        val onDeleteClickCallback: ((WaybillViewModel) -> Unit)? = null
    )
}
