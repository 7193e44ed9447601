/*
 * Wraps a click lambda as a View.OnClickListener that runs the action first, then records the
 * click for tracking.
 */
package com.evrario.extmse.driver.print.boxsign.view

import android.view.View
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class ViewClickListener(private val action: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        action(view)
        UatuViewTrackingManager.trackViewOnClick(view)
    }
}
