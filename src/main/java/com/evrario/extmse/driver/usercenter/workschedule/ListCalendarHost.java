/*
 * Lets a class hand out the ListCalendarView it holds to code that needs the calendar.
 */
package com.evrario.extmse.driver.usercenter.workschedule;

import com.solrodor.calendar.listcalendar.view.ListCalendarView;

public interface ListCalendarHost {
    ListCalendarView getCalendarView();
}
