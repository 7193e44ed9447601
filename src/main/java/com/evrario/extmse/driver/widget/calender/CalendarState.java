/*
 * Keeps the shown month in one static field that both cell adapters compare against each cell's
 * witchMonth.
 */
package com.evrario.extmse.driver.widget.calender;

public class CalendarState {
    /* 当前显示的月份 */
    public static int currentMonth = 0;
}
