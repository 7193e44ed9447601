package app.picker.listener

import com.evrario.lib.nxdesignx.pickerview.assist.WheelView

/** Told when the user starts and stops dragging a wheel. */
interface OnWheelScrollListener {
    fun onScrollingStarted(wheel: WheelView)

    fun onScrollingFinished(wheel: WheelView)
}
