/*
 * A NestedScrollView that stops taking over a drag once the drag has been mostly sideways.
 * onInterceptTouchEvent resets the four fields on each down event, sums absolute x and y travel
 * over the move events that follow, and otherwise leaves the choice to the parent class.
 */
package com.evrario.extmse.driver.handover

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView
import kotlin.math.abs

class SoftScrollView : NestedScrollView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * xDistance and yDistance are running totals of travel since the last ACTION_DOWN; xLast and
     * yLast hold the previous touch point.
     */
    var xDistance = 0f
    var xLast = 0f
    var yDistance = 0f
    var yLast = 0f

    // Lets the touch pass to children when the gesture has moved more horizontally than vertically.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                xDistance = 0f
                yDistance = 0f
                xLast = ev.x
                yLast = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val curX: Float = ev.x
                val curY: Float = ev.y
                // Totals add up across events: moves of (5,2) then (1,4) give 6 and 6, a tie, so
                // there is no early return and super decides.
                xDistance += abs(curX - xLast)
                yDistance += abs(curY - yLast)
                xLast = curX
                yLast = curY
                // Once total x exceeds total y, each later move returns false until vertical
                // travel catches up.
                if (xDistance > yDistance) {
                    return false
                }
            }
        }
        // Down, up, cancel and tied or mostly vertical moves reach here, so the usual
        // NestedScrollView interception still runs.
        return super.onInterceptTouchEvent(ev)
    }
}
