/*
 * Constants that tag a grid cell as belonging to the previous, shown or next month.
 */
package com.solrodor.commonui.calender;

public class MonthType {
	static public int PREV_MONTH = -1; 
	static public int CURRENT_MONTH = 0;
	static public int NEXT_MONTH = 1; 	
}
