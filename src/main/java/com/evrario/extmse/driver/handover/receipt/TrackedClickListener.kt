/*
 * A click listener that only reports the clicked view to Uatu tracking and does nothing else.
 */
package com.evrario.extmse.driver.handover.receipt

import android.view.View
import com.evrario.uatu2.tracking.UatuViewTrackingManager

object TrackedClickListener: View.OnClickListener {
    override fun onClick(it: View) {
        UatuViewTrackingManager.trackViewOnClick(it)
    }
}
