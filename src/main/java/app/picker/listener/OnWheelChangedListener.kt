package app.picker.listener

import com.evrario.lib.nxdesignx.pickerview.assist.WheelView

/** Told when a wheel's current item changes. */
interface OnWheelChangedListener {
    fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int)
}
