package com.solrodor.thirdpartyui.datepicker

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.extmse.driver.R

/** Makes the day cells of a CalendarPickerView: a centred number whose background shows its state. */
open class DefaultDayViewAdapter {
    open fun makeCellView(parent: ViewGroup): TextView = TextView(parent.context).apply {
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
        setBackgroundResource(R.drawable.calendar_picker_day_bg)
        setTextColor(resources.getColorStateList(R.color.calendar_picker_day_text, null))
    }
}
