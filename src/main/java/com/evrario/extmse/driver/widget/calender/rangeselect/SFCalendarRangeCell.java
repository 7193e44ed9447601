/*
 * Holds one day of the range-select calendar grid: its date parts, the month page it belongs to,
 * whether it can be picked, and its place in the chosen range.
 */
package com.evrario.extmse.driver.widget.calender.rangeselect;

import java.io.Serializable;

public class SFCalendarRangeCell implements Serializable {
    private static final long serialVersionUID = 1L;
    public int day;
    public boolean isDefault;
    public boolean isEnable;
    public int month;
    public int witchMonth;
    public int year;
    public InRangeType inRangeType = InRangeType.NOT;

    /**
     * Joins the year with a zero-padded month and day; month 3 and day 9 give the year digits
     * followed by "0309".
     */
    public String getDate() {
        return year + getMonth() + getDay();
    }

    public String getDay() {
        return day < 10 ? "0" + day : day + "";
    }

    public String getMonth() {
        return month < 10 ? "0" + month : month + "";
    }

    /**
     * The adapter draws SINGLE, HEAD, TAIL and IN the same highlighted way; only NOT gets the
     * plain look.
     */
    public enum InRangeType {
        NOT,
        IN,
        HEAD,
        TAIL,
        SINGLE
    }
}
