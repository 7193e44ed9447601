package com.evrario.extmse.driver.paging

import android.view.View
import com.evrario.uatu2.tracking.UatuViewTrackingManager

// Ignores clicks that arrive within delayMillis of the last accepted one
internal class ThrottledClickListener (
    private val delayMillis: Long,
    private val onClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        if (System.currentTimeMillis() - lastClickTime >= delayMillis) {
            lastClickTime = System.currentTimeMillis()
            onClick.invoke(view)
        }
        UatuViewTrackingManager.trackViewOnClick(view = view)
    }
}
