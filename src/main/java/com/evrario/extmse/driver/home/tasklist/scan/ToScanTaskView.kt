/*
 * Renders one scan task as a card: distance and station count, start and end stations, order and
 * box counts, and an expandable list of order rows. Clicks on the card, the box-count arrow and
 * the print-box label pass this view to the matching callback in the current ViewModel, then
 * report the click to the tracking manager. Assigning viewModel redraws every field. Order rows
 * are reused by index, and surplus rows are removed, so the container ends up matching the new
 * list.
 */
package com.evrario.extmse.driver.home.tasklist.scan

import app.extensions.gone
import app.extensions.loop
import app.extensions.marginTop
import app.extensions.sf
import app.extensions.toRange
import app.extensions.visible
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.widget.StationView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_to_scan_task.view.*

class ToScanTaskView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    // The listeners read viewModel at click time, so they need no rebinding when a new model is
    // set. With no model, the callback is skipped but the click is still tracked.
    init {
        inflate(context, R.layout.view_to_scan_task, this)
        setOnClickListener {
            viewModel?.onClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        boxCountArrowTv.setOnClickListener {
            viewModel?.onExpandClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        printBoxTv.setOnClickListener {
            viewModel?.onClickPrintBoxCallBack?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
    
    // Each callback receives the view rather than the model, so a handler can reach the bound data
    // through the view's viewModel.
    data class ViewModel(
            val lineID: String,
            val distance: String,
            val stationCount: Int,
            val startStationName: String, val startStationAddress: String,
            val endStationName: String, val endStationAddress: String,
            val orderCount: Int, val boxCount: Int,
            val orderList: List<Order>,
            var isExpand: Boolean,
            val onExpandClickCallback: (ToScanTaskView) -> Unit,
            val onClickCallback: (ToScanTaskView) -> Unit,
            val onClickPrintBoxCallBack: (ToScanTaskView) -> Unit

    ) {
        data class Order(val orderId: String, val eta: String, val boxCodeList: List<String>)
    }
    
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // Assigning null only stores it: the views keep showing the previous content, and
            // clicks stop invoking callbacks.
            if (value == null) return
            distanceCountTv.text = "${ResourceUtils.getString(R.string.delivery_distance)} ${value.distance} ${ResourceUtils.getString(R.string.total)}${value.stationCount}${ResourceUtils.getString(R.string.stations)}"
            stationView.viewModel = StationView.ViewModel(value.startStationName, value.startStationAddress, value.endStationName, value.endStationAddress)
            orderCountTv.text = "${ResourceUtils.getString(R.string.order)}${value.orderCount}"
            boxCountTv.text = "${ResourceUtils.getString(R.string.goods)}${value.boxCount}"

            boxCountArrowTv.text = value.boxCount.toString() + ResourceUtils.getString(R.string.boxes)
            // The arrow's selected state and the order container's visibility both follow
            // isExpand, so expanding or collapsing takes a new assignment.
            boxCountArrowTv.isSelected = value.isExpand
            orderContainerLl.let { v ->
                if (value.isExpand) v.sf().visible() else v.sf().gone()
            }
            // The accumulator counts the rows bound, so three orders end at 3, the number of
            // children to keep. The first row gets a top margin of 0 and every later row gets 15.
            value.orderList.foldIndexed(0) { i, acc, order ->
                getOrderView(acc).let { orderView ->
                    orderView.sf().marginTop(if (i == 0) 0f else 15f)
                    orderView.order = order
                }
                acc + 1
            }.also { lastIndex: Int ->
                // Drop order views left over from a longer previous list
                if (orderContainerLl.childCount > lastIndex) {
                    (orderContainerLl.childCount - lastIndex).toRange().loop {
                        // Removing the last child each time leaves kept rows at their indices. For
                        // example, with 5 children and 3 orders, indices 4 and then 3 are removed.
                        orderContainerLl.removeViewAt(orderContainerLl.childCount - 1)
                    }
                }
            }
        }
    
    // Returns the child at index, or appends a new one when none exists yet. The cast expects the
    // container to hold only ToScanTaskOrderView children.
    private fun getOrderView(index: Int): ToScanTaskOrderView = orderContainerLl.let { ll ->
        if (ll.childCount > index) {
            // An existing row is rebound instead of a new one being created.
            ll.getChildAt(index) as ToScanTaskOrderView
        } else {
            ToScanTaskOrderView(context).let {
                ll.addView(it)
                it
            }
        }
    }
    
}
