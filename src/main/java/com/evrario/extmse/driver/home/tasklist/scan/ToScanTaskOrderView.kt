/*
 * Renders one order inside a task card: an order-number label, a formatted ETA, and a column of
 * box codes. Assigning the order property drives all rendering. It reuses the box TextViews
 * already in the container, creating new ones only when more are needed and hiding any that are
 * left over. Tapping the order row opens ExpectTimeDialog with the current order's id and ETA and
 * records the click with the tracking manager.
 */
package com.evrario.extmse.driver.home.tasklist.scan

import app.extensions.marginTop
import app.extensions.sf
import app.extensions.updateTextColor
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.expecttime.ExpectTimeDialog
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_to_scan_task_order.view.*

class ToScanTaskOrderView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        // Inflates into this view, so the synthetic ids such as orderIdTv and boxContainerLl
        // resolve before order is first set.
        View.inflate(context, R.layout.view_to_scan_task_order, this)
    }

    var order: ToScanTaskView.ViewModel.Order? = null
        set(value) {
            field = value
            orderIdTv.text = "${ResourceUtils.getString(R.string.order_number)}：${value?.orderId}"
            // The ETA string is treated as a count of seconds and scaled by 1000 before
            // formatting. A missing or non-numeric value shows "-".
            etaTv.text = value?.eta?.toLongOrNull()?.let { TimeUtil.formatMonthDayTime(it * 1000) } ?: "-"
            val boxList = value?.boxCodeList
            if (boxList.isNullOrEmpty()) {
                boxContainerLl.visibility = View.GONE
            } else {
                boxContainerLl.visibility = View.VISIBLE
            }
            // Counts how many box views have been filled. For example, if a previous order left 4
            // children and this one has 2 codes, children 0 and 1 are filled and the loop below
            // hides 2 and 3.
            var boxIndex = 0
            value?.boxCodeList?.forEachIndexed { index, box ->
                getBoxView(boxIndex).let {
                    it.text = box
                    it.sf().updateTextColor(R.color.color_333333)
                    // The first code gets 8.5 of top spacing to separate it from the header, and
                    // later codes get 5.
                    it.sf().marginTop(if (index == 0) 8.5f else 5f)
                    it.visibility = View.VISIBLE
                    boxIndex += 1
                }
            }
            boxContainerLl.let {
                val childCount = it.childCount
                while (boxIndex < childCount) {
                    getBoxView(boxIndex).visibility = View.GONE
                    boxIndex += 1
                }
            }
            // The listener is set again on every assignment, but it reads order when clicked, so
            // it always uses the latest value.
            orderIdCl.setOnClickListener {
                // 预计送达时间弹窗
                ExpectTimeDialog(context, order?.orderId, order?.eta).show()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

    // Expects every child of the container to be a TextView. Callers ask for sequential indices,
    // so a newly created 15sp view is appended at exactly the requested index.
    private fun getBoxView(index: Int): TextView {
        val boxContainer = boxContainerLl
        return if (boxContainer.childCount > index) {
            boxContainer.getChildAt(index) as TextView
        } else {
            TextView(context).apply {
                textSize = 15f
                boxContainer.addView(this)
            }
        }
    }
}
