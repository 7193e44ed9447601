/*
 * A RecyclerView that tells PullToRefreshLayout whether a pull may start. On every dispatched
 * touch it records whether it can still scroll up or down. canPullUp then requires allowRefresh
 * and the top edge, and canPullDown requires allowLoad and the bottom edge. Interception defers to
 * the flag the layout sets.
 */
package com.evrario.lib.nxdesignx.recyclerview.pullable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class PullableRecyclerView : RecyclerView, PullEdgeChecker, TouchInterceptable {
    private var allowRefresh = true
    private var allowLoad = true

    private var atTop = true
    private var atBottom = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setAllowLoad(enabled: Boolean) {
        allowLoad = enabled
    }

    fun setAllowRefresh(enabled: Boolean) {
        allowRefresh = enabled
    }

    override fun canPullDown(): Boolean {
        return allowLoad && atBottom
    }

    override var shouldInterceptTouchEvent: Boolean = true

    override fun canPullUp(): Boolean {
        return allowRefresh && atTop
    }

    // Record whether the list is at its top or bottom edge before handling the touch
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        atTop = !canScrollVertically(-1)
        atBottom = !canScrollVertically(1)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * With the flag off, the RecyclerView does not claim the gesture, leaving touches to its item
     * views.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (!shouldInterceptTouch(e)) {
            return false
        }
        return super.onInterceptTouchEvent(e)
    }
}
