/*
 * Toggles which rows of the fragment's haveModifiedOrdersLl list are shown, based on the clicked
 * label's current text. If the text contains the expand string, the label switches to the collapse
 * prefix and every row from index 3 on is made visible; otherwise it switches to the expand prefix
 * and those rows are hidden. Both branches append the size of getOrderVolumeWeightList to the
 * label, and each click is tracked.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class ExpandToggleListener(
    private val textView: TextView,
    private val fragment: DeliveryOrderCommitFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (textView.text.contains(fragment.getString(R.string.expand))) {
            textView.text = fragment.getString(R.string.collapse) + fragment.getString(R.string.total) +
                    fragment.getOrderVolumeWeightList().size +
                    fragment.getString(R.string.order_in_total)
            // the first three orders always stay visible
            for (index in 3 until fragment.requireView().findViewById<LinearLayout>(R.id.haveModifiedOrdersLl).childCount) {
                val childView = fragment.requireView().findViewById<LinearLayout>(R.id.haveModifiedOrdersLl)
                    .getChildAt(index)
                childView.visibility = View.VISIBLE
            }
        } else {
            textView.text = fragment.getString(R.string.expand) + fragment.getString(R.string.total) +
                    fragment.getOrderVolumeWeightList().size +
                    fragment.getString(R.string.order_in_total)
            // With three or fewer rows, this range is empty and only the label changes.
            for (index in 3 until fragment.requireView().findViewById<LinearLayout>(R.id.haveModifiedOrdersLl).childCount) {
                val childView = fragment.requireView().findViewById<LinearLayout>(R.id.haveModifiedOrdersLl)
                    .getChildAt(index)
                childView.visibility = View.GONE
            }
        }
        UatuViewTrackingManager.trackViewOnClick(view)
    }
}
