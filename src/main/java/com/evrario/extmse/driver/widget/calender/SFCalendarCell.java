/*
 * Holds one day of the single-select calendar grid: its date parts, the month page it belongs to,
 * and the enabled and selected flags that the cell adapter reads.
 */
package com.evrario.extmse.driver.widget.calender;

import java.io.Serializable;

public class SFCalendarCell implements Serializable {
    private static final long serialVersionUID = 1L;
    public int day;
    public boolean isDefault;
    public boolean isEnable;
    public boolean isSelected;
    public int month;
    public int witchMonth;
    public int year;

    /**
     * An int plus a String concatenates, so month 3 and day 9 give the year digits followed by
     * "0309"; the adapters use this text as the order-count key.
     */
    public String getDate() {
        return this.year + getMonth() + getDay();
    }

    public String getDay() {
        return this.day < 10 ? new StringBuilder().append("0").append(this.day).toString()
                : new StringBuilder().append(this.day).append("").toString();
    }

    public String getMonth() {
        return this.month < 10 ? new StringBuilder().append("0").append(this.month).toString()
                : new StringBuilder().append(this.month).append("").toString();
    }
}
