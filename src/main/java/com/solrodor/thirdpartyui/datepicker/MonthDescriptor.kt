package com.solrodor.thirdpartyui.datepicker

import java.util.Date

/** One month row of a CalendarPickerView: month (0-based), year, its first day and its title. */
class MonthDescriptor(val month: Int, val year: Int, val date: Date, val label: String)
