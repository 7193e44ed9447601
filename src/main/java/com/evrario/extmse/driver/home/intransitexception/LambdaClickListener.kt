/*
 * Wraps a click lambda so each click runs it first and then reports the clicked view to click
 * tracking.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.view.View
import com.evrario.uatu2.tracking.UatuViewTrackingManager

internal class LambdaClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
        UatuViewTrackingManager.trackViewOnClick(v)
    }
}
