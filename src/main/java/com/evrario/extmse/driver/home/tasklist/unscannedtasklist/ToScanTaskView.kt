/*
 * Renders an unscanned-task card from a view model. Assigning viewModel fills the distance
 * summary, station route, order and box counts, and rebuilds the order list inside
 * orderContainerLl. That rebuild reuses existing child views by index, appends missing ones and
 * trims extras. isExpand drives both the arrow's selected state and whether the order list is
 * shown. Clicks on the card, the arrow and the print-box label go to callbacks in the current view
 * model.
 */
package com.evrario.extmse.driver.home.tasklist.unscannedtasklist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.pass.PassConfig
import com.evrario.extmse.driver.widget.StationView
import app.extensions.gone
import app.extensions.loop
import app.extensions.marginTop
import app.extensions.sf
import app.extensions.toRange
import app.extensions.visible
import com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskOrderView
import kotlinx.android.synthetic.main.view_to_scan_task.view.*
import app.resources.ResourceUtils

class ToScanTaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // Assigning null only clears the field; the previously rendered text and order views
            // stay on screen.
            if (value == null) return
            distanceCountTv.text = "${ResourceUtils.getString(R.string.delivery_distance)} ${value.distance} ${ResourceUtils.getString(R.string.total)}${value.stationCount}${ResourceUtils.getString(R.string.stations)}"
            stationView.viewModel = StationView.ViewModel(value.startStationName, value.startStationAddress, value.endStationName, value.endStationAddress)
            orderCountTv.text = "${ResourceUtils.getString(R.string.order)}${value.orderCount}"
            boxCountTv.text = "${ResourceUtils.getString(R.string.goods)}${value.boxCount}"
            boxCountArrowTv.text = "${value.boxCount}${ResourceUtils.getString(R.string.boxes)}"
            boxCountArrowTv.isSelected = value.isExpand
            if (value.isExpand) {
                orderContainerLl.sf().visible()
            } else {
                orderContainerLl.sf().gone()
            }

            // Ends as the size of the new order list, so the trim below knows how many children to
            // keep; an empty list leaves it at 0 and every order view is removed.
            var orderCount = 0
            value.orderList.forEachIndexed { index, order ->
                orderCount = index + 1
                getOrderView(index).apply {
                    // The first order has no top margin and each later one gets 15f, so spacing
                    // only appears between orders.
                    sf().marginTop(if (index == 0) 0f else 15f)
                    // Converts into the Order type nested in the scan package's ToScanTaskView,
                    // the type the order view's property takes.
                    this.order = com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskView.ViewModel.Order(order.orderId, order.eta, order.boxCodeList)
                }
            }
            // Remove order views left over from a previous, longer list
            if (orderContainerLl.childCount > orderCount) {
                (orderContainerLl.childCount - orderCount).toRange().loop {
                    // Always drops the current last child; with 5 children and 3 orders, the loop
                    // removes index 4, then index 3.
                    orderContainerLl.removeViewAt(orderContainerLl.childCount - 1)
                }
            }
        }

    init {
        inflate(context, R.layout.view_to_scan_task, this)

        // Each listener reads viewModel at click time, so a new model needs no re-registration,
        // and clicks before any model is set do nothing.
        this@ToScanTaskView.setOnClickListener {
            viewModel?.apply {
                onClickCallback?.invoke(this@ToScanTaskView)
            }
        }

        boxCountArrowTv.setOnClickListener {
            viewModel?.apply {
                onExpandClickCallback?.invoke(this@ToScanTaskView)
            }
        }

        printBoxTv.setOnClickListener {
            viewModel?.apply{
                onClickPrintBoxCallBack?.invoke(this@ToScanTaskView)
            }
        }
        // Read once at construction, so a later change to PassConfig.hidePrintBox does not affect
        // views that already exist.
        printBoxTv.visibility = if (PassConfig.hidePrintBox == true) View.GONE else View.VISIBLE
    }

    /**
     * Orders are requested in ascending index, so a newly appended view lands exactly at the
     * requested index.
     */
    private fun getOrderView(index: Int): ToScanTaskOrderView {
        return if (orderContainerLl.childCount > index) {
            orderContainerLl.getChildAt(index) as ToScanTaskOrderView
        } else {
            ToScanTaskOrderView(context).apply {
                orderContainerLl.addView(this)
            }
        }
    }

    /**
     * orderCount and boxCount are displayed as given and are not derived from orderList.
     */
    data class ViewModel(
        val lineID: String,
        val distance: String,
        val stationCount: Int,
        val startStationName: String,
        val startStationAddress: String,
        val endStationName: String,
        val endStationAddress: String,
        val orderCount: Int,
        val boxCount: Int,
        val orderList: List<Order>,
        var isExpand: Boolean,
        val onExpandClickCallback: (ToScanTaskView) -> Unit,
        val onClickCallback: (ToScanTaskView) -> Unit,
        val onClickPrintBoxCallBack: (ToScanTaskView) -> Unit
    ) {
        data class Order(
            val orderId: String,
            val eta: String,
            val boxCodeList: List<String>
        )
    }
}
