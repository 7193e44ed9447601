/*
 * Carries one pager page: the shown year, its 1-based month, the wrapped neighbour month numbers
 * and the grid cells.
 */
package com.solrodor.commonui.calender;

import com.evrario.extmse.driver.widget.calender.SFCalendarCell;
import java.util.List;

public class MonthData {
	public int year;
	public int month;
	public int prevMonth;
	public int nextMonth;
	
	public List<SFCalendarCell> cells;
}
