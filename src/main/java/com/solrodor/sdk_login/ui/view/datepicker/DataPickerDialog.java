/*
 * Bottom-sheet dialog with three wheels for year, month and day, starting on today and never
 * offering a date after today. Selecting a year rebuilds the month and day lists, and selecting a
 * month rebuilds the day list, using selectedYear and selectedMonth as shared state between the
 * two listeners. The confirm button joins the wheels' current items into a year-month-day string
 * for the listener and then closes the dialog.
 */
package com.solrodor.sdk_login.ui.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.sdk_login.R;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.ArrayList;
import java.util.Calendar;

/*
* 日期选择框
* */
public class DataPickerDialog extends Dialog {

    public static final String TAG = "DataPickerDialog";

    public LoopView loopView;
    public LoopView loopViewDay;
    public LoopView loopViewMonth;

    /**
     * Backing lists for the year, month and day wheels; the listeners clear and refill them in
     * place and hand them back to the wheels.
     */
    public ArrayList<String> stringArrayList = new ArrayList<>();
    public ArrayList<String> monthes = new ArrayList<>();
    public ArrayList<String> days = new ArrayList<>();
    public TextView btn_ok;
    public OnSelectedListener listener;
    public LinearLayout close_part;
    public int position = 0;
    public int monthPosition = 0;
    /**
     * Full year and one-based month of the current choice, both starting at today; the day count
     * is derived from them.
     */
    public int selectedYear;
    public int selectedMonth;

    public DataPickerDialog(final Context context) {
        super(context, R.style.notitle_Dialog);

        // Pins the window to the bottom at full screen width with no decor padding, so the picker
        // spans edge to edge.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Same window setup as the one-argument constructor, but with a caller-chosen theme.
     */
    public DataPickerDialog(final Context context, int style) {
        super(context, style);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initDayView() {
        loopViewDay = findViewById(R.id.loopView3);
        // 初始化 日视图
        int currentDay = Calendar.getInstance().get(Calendar.DATE);
        days.clear();
        // Days run only up to today's date, because the initial month is the current month; the
        // last item, today, is selected.
        for (int i = 1; i <= currentDay; i++) {
            if (i < 10) {
                days.add("0" + i);
            } else {
                days.add(i + "");
            }
        }
        loopViewDay.setArrayList(days);
        loopViewDay.setCurrentItem(days.size() - 1);
        loopViewDay.refreshItems();
    }

    private void initMonthView() {
        loopViewMonth = findViewById(R.id.loopView2);
        // Calendar.MONTH is zero-based, so one is added; months run up to the current one.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        selectedMonth = currentMonth;
        monthes.clear();
        for (int i = 1; i <= currentMonth; i++) {
            if (i < 10) {
                monthes.add("0" + i);
            } else {
                monthes.add(i + "");
            }
        }
        loopViewMonth.setArrayList(monthes);
        loopViewMonth.setCurrentItem(monthes.size() - 1);
        loopViewMonth.refreshItems();
        loopViewMonth.setLoopListener(new LoopView.LoopListener() {
            @Override
            public void onItemSelected(int position) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int maxDay;
                // Only the current month of the current year is capped at today; any other month
                // gets its full length, such as 29 for February of a leap year.
                if (selectedYear == currentYear && position + 1 == currentMonth) {
                    maxDay = Calendar.getInstance().get(Calendar.DATE);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // The date is set to 1 first so that, on the 31st for instance, moving to a
                    // shorter month cannot roll the calendar into the next month and return the
                    // wrong maximum.
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.MONTH, position);
                    maxDay = calendar.getActualMaximum(Calendar.DATE);
                }
                //修改日的数据
                days.clear();
                for (int i = 1; i <= maxDay; i++) {
                    if (i < 10) {
                        days.add("0" + i);
                    } else {
                        days.add(i + "");
                    }
                }
                loopViewDay.setArrayList(days);
                selectedMonth = position + 1;
            }
        });
    }

    private void initYearView() {
        loopView = findViewById(R.id.loopView);
        stringArrayList.clear();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        selectedYear = currentYear;
        // 初始化 年视图
        for (int i = 30; i >= 0; i--) {
            // Builds 31 years in ascending order, from 30 years ago up to the current year, so
            // index 30 is the current year and is selected.
            stringArrayList.add(String.valueOf(currentYear - i));
        }
        loopView.setArrayList(stringArrayList);
        loopView.setCurrentItem(stringArrayList.size() - 1);
        loopView.refreshItems();
        loopView.setLoopListener(new LoopView.LoopListener() {
            @Override
            public void onItemSelected(int position) {
                // 更改 月
                int maxMonth = position == 30 ? Calendar.getInstance().get(Calendar.MONTH) + 1 : 12;
                // Month list is capped at the current month only when index 30, the current year,
                // is chosen.
                monthes.clear();
                for (int i = 1; i <= maxMonth; i++) {
                    if (i < 10) {
                        monthes.add("0" + i);
                    } else {
                        monthes.add(i + "");
                    }
                }
                loopViewMonth.setArrayList(monthes);
                // Updated before the day list is computed, because the day count depends on the
                // newly chosen year.
                selectedYear = Integer.parseInt(stringArrayList.get(position));
                // 更改 日
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int maxDay;
                // Rebuilds the days for the kept selectedMonth, capping at today in the current
                // month and otherwise using that month's actual length, e.g. February gives 28 or
                // 29 depending on the year.
                if (selectedYear == currentYear && currentMonth == selectedMonth) {
                    maxDay = Calendar.getInstance().get(Calendar.DATE);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DATE, 1);
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.MONTH, selectedMonth - 1);
                    maxDay = calendar.getActualMaximum(Calendar.DATE);
                }
                days.clear();
                for (int i = 1; i <= maxDay; i++) {
                    days.add(i < 10 ? "0" + i : i + "");
                }
                loopViewDay.setArrayList(days);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_picker_data);
        setCanceledOnTouchOutside(false);
        btn_ok = findViewById(R.id.btn_ok);
        close_part = findViewById(R.id.close_part);
        // The day wheel is set up first because the month and year listeners write into
        // loopViewDay, and the month wheel before the year wheel because the year listener refills
        // loopViewMonth.
        initDayView();
        initMonthView();
        initYearView();
        btn_ok.setOnClickListener(
                (View view) -> {
                    if (listener != null) {
                        if (!TextUtils.isEmpty(stringArrayList.get(position))) {
                            // Reads each wheel's current index, so the string carries the
                            // four-digit year and the zero-padded month and day joined by hyphens.
                            listener.getData(stringArrayList.get(loopView.getCurrentItem()) + "-" + monthes.get(loopViewMonth.getCurrentItem()) + "-" + days.get(loopViewDay.getCurrentItem()));
                        }
                    }
                    // Dismisses whether or not a listener is set, after the listener has received
                    // the date.
                    DataPickerDialog.this.dismiss();
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
                });
        // Closes without notifying the listener.
        close_part.setOnClickListener((View view) -> {
            DataPickerDialog.this.dismiss();
            UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
        });
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 选择完成监听
     */
    public interface OnSelectedListener {
        /**
         * Receives the chosen date as year-MM-dd text, only when confirmed.
         */
        void getData(String time);
    }
}
