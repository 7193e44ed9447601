/*
 * Wraps a third-party range picker in a layout with a floating month title that follows scrolling.
 * On construction it inflates the layout and configures the picker. It then opens the picker on a
 * default window from now to 60 days ahead, with the current moment preselected. setDateRange
 * later re-initialises it with bounds from the caller, one selected date and a maximum range
 * length. The selection is read back through getSelectedDate, or through the picker returned by
 * getDatePickerView.
 */
package com.evrario.extmse.driver.widget.calender.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.thirdpartyui.datepicker.CalendarPickerView;
import com.solrodor.thirdpartyui.datepicker.DefaultDayViewAdapter;
import com.solrodor.thirdpartyui.datepicker.MonthDescriptor;
import com.evrario.extmse.driver.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SFDatePickerView extends LinearLayout {

    private CalendarPickerView calendarPickerView;
    private Context context;
    private TextView monthTitleView;

    public SFDatePickerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SFDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    public SFDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout to it, so the lookups on the result
     * find the title and the picker; every constructor calls this before anything else can use the
     * view.
     */
    private void initView() {
        View view = View.inflate(context, R.layout.common_date_picker, this);
        monthTitleView = view.findViewById(R.id.tv_month_title_float);


        calendarPickerView = view.findViewById(R.id.view_date_picker);


        calendarPickerView.setCustomDayView(new DefaultDayViewAdapter());


        calendarPickerView.setDividerHeight(0);


        calendarPickerView.setDecorators(Collections.emptyList());

        // Both calendars start at the current time; only nextYear moves, 60 days forward, while
        // lastYear stays at now and also serves as the preselected date.
        Calendar lastYear = Calendar.getInstance();
        Calendar nextYear = Calendar.getInstance();

        ArrayList<Date> selectDates = new ArrayList<>();
        selectDates.add(lastYear.getTime());
        nextYear.add(Calendar.DAY_OF_YEAR, 60);


        CalendarPickerView.FluentInitializer initializer = calendarPickerView.init(lastYear.getTime(), nextYear.getTime());
        initializer.inMode(CalendarPickerView.SelectionMode.RANGE);
        initializer.withSelectedDates(selectDates);

        calendarPickerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // firstVisibleItem is used as an index into getMonths, so this relies on the
                // picker's list rows matching that month list one to one.
                MonthDescriptor month = calendarPickerView.getMonths().get(firstVisibleItem);
                String title = month.getLabel();
                monthTitleView.setText(title);
            }
        });
    }

    /**
     * selectDate becomes the only preselected date, and maxRang is handed to the picker before it
     * is re-initialised between minDate and maxDate.
     */
    public void setDateRange(Date minDate, Date maxDate, Date selectDate, int maxRang) {
        ArrayList<Date> selectDates = new ArrayList<>();
        selectDates.add(selectDate);

        calendarPickerView.setMaxRangeLength(maxRang);

        CalendarPickerView.FluentInitializer initializer = calendarPickerView.init(minDate, maxDate);
        initializer.inMode(CalendarPickerView.SelectionMode.RANGE);
        initializer.withSelectedDates(selectDates);

    }


    public CalendarPickerView getDatePickerView() {
        return calendarPickerView;
    }

    /**
     * Returns whatever the picker reports as selected in RANGE mode.
     */
    public List<Date> getSelectedDate() {
        return calendarPickerView.getSelectedDates();
    }

}
