package com.solrodor.thirdpartyui.datepicker

import android.widget.TextView
import java.util.Date

/** Changes a day cell of a CalendarPickerView after it is bound to its date. */
interface CalendarCellDecorator {
    fun decorate(cell: TextView, date: Date)
}
