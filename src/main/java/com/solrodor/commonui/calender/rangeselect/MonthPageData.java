/*
 * Holds one month page for the range calendar: its year, month number 1–12, neighbouring month
 * numbers and grid cells.
 */
package com.solrodor.commonui.calender.rangeselect;

import com.evrario.extmse.driver.widget.calender.rangeselect.SFCalendarRangeCell;
import java.util.List;

/**
 * 单月页面的数据
 */

public class MonthPageData {
    public int year;
    public int month;
    public int prevMonth;
    public int nextMonth;
    public List<SFCalendarRangeCell> cells;
}
