/*
 * Names four scroll permissions: none, both directions, left only or right only.
 */
package com.evrario.extmse.driver.widget.calender;

public enum SFCalendarViewPager$ScrollType {
    NONE,
    BOTH,
    LEFT_ONLY,
    RIGHT_ONLY
}
