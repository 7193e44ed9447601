/*
 * Scan screen with a dark title bar. The left back icon calls a callback set by the owner, and the
 * right view can be hidden. The visibility flag is read once in onViewCreated, while the callback
 * is read at tap time.
 */
package com.evrario.extmse.driver.handover.scan

import android.os.Bundle
import android.view.View
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class BackTitleFragment : ScanFragment() {

    private var backListener: (() -> Unit)? = null
    private var rightTitleVisible: Boolean = true

    private fun initTitle() {
        barLayout?.setBackgroundColor(resources.getColor(R.color.color_111111))
        leftView?.setImageResource(R.drawable.navbar_icon_back_white_xxhdpi)
        rightView?.visibility = if (rightTitleVisible) View.VISIBLE else View.GONE
    }

    /**
     * Stores the back-tap callback; since it is read when tapped, it can be set or replaced after
     * the view exists.
     */
    fun addScanListener(listener: (() -> Unit)?) {
        backListener = listener
    }

    /**
     * Only takes effect if called before onViewCreated, because initTitle reads it once.
     */
    fun setRightTitleVisible(visible: Boolean) {
        rightTitleVisible = visible
    }

    fun addMenuItems(): (() -> Unit)? {
        return backListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitle()
        // With no callback set, a tap is only tracked.
        leftView?.setOnClickListener {
            addMenuItems()?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
