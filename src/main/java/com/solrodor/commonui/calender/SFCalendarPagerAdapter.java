/*
 * Maps 1000 virtual pager positions to months, with position 500 as the month holding today. Month
 * grids are built lazily per position into pageDataCache; refreshPageData recomputes only the
 * enabled, today and selected flags on cached cells. Four SFCalendarView2 views are recycled by
 * position modulo 4, and viewPositions records which position each holds. The selected day lives
 * in selectedCell. A tap arrives through onCellSelected, which reflags the current page and its
 * neighbours and then reports the date to the listeners.
 */
package com.solrodor.commonui.calender;

import com.evrario.extmse.driver.widget.calender.SFCalendarCell;
import android.content.Context;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SFCalendarPagerAdapter extends PagerAdapter implements SFCalendarView2.CellSelectListener {
    private List<SFCalendarView2> pageViews;
    /**
     * Position each page view currently shows, or -1 while it is not attached.
     */
    private int[] viewPositions;
    /**
     * Month data per position. Entries are never removed, so each visited position keeps its
     * cells.
     */
    private SparseArray<MonthData> pageDataCache;
    private List<OnDateChangeListener> listeners;
    /**
     * The page the host view last reported as selected; onCellSelected refreshes this page and its
     * two neighbours.
     */
    private int currentPosition = 500;

    Context context;
    SFCalendarView calendarView;

    /**
     * The one selected day across all pages. It is null until selectDate, or a build that meets
     * today's cell, creates it; later selections copy fields into it rather than replacing it.
     */
    private SFCalendarCell selectedCell;
    private long minTime = -1;
    private long maxTime = -1;
    /**
     * Today's date, filled once on first use by a build or refresh and then reused; 0 means not
     * yet filled.
     */
    private int todayYear = 0;
    private int todayMonth = 0;
    private int todayDay = 0;

    public SFCalendarPagerAdapter(Context context, SFCalendarView parent) {
        this.context = context;
        this.calendarView = parent;
        // With four slots, any four consecutive positions land on distinct slots. So with one page
        // kept on each side of the current one, a newly created page never takes a slot that is
        // still shown.
        pageViews = new ArrayList<>(4);
        viewPositions = new int[4];
        pageDataCache = new SparseArray<>();
        listeners = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            SFCalendarView2 calendarView = new SFCalendarView2(this.context);
            calendarView.addCellSelectListener(this);
            pageViews.add(calendarView);
            viewPositions[i] = -1;
        }
    }

    @Override
    public int getCount() {
        // With 500 as today's month, this allows 500 months back and 499 forward.
        return 1000;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Slot position % 4 is reused, and a cached month only has its flags refreshed instead of
        // being rebuilt.
        SFCalendarView2 sfCalendarView2 = pageViews.get(position % 4);
        MonthData monthData;
        if (pageDataCache.get(position) == null) {
            monthData = buildPageData(position);
            pageDataCache.put(position, monthData);
        } else {
            refreshPageData(position);
            monthData = pageDataCache.get(position);
        }
        sfCalendarView2.setData(monthData);
        // A view can have only one parent, so the recycled view is detached from its old parent
        // before being added.
        if (sfCalendarView2.getParent() != null) {
            ((ViewGroup) sfCalendarView2.getParent()).removeView(sfCalendarView2);
        }
        viewPositions[position % 4] = position;
        container.addView(sfCalendarView2);
        return sfCalendarView2;
    }

    public void setHighLightResids(int selectedResid, int defaultResid) {
        for (SFCalendarView2 view : pageViews) {
            view.setHighLightResid(selectedResid, defaultResid);
        }
    }

    /**
     * Moves the pager to the month holding the date; the day only decides which cell is selected.
     * It then builds or refreshes that month and both neighbours, so their cached data exists for
     * onCellSelected.
     */
    public void selectDate(int year, int month, int day) {
        int position = positionOf(year, month, day);
        if (selectedCell == null) {
            selectedCell = new SFCalendarCell();
        }
        selectedCell.year = year;
        selectedCell.month = month;
        selectedCell.day = day;
        selectedCell.witchMonth = MonthType.CURRENT_MONTH;
        calendarView.setCurrentPage(position);
        position = position - 1;
        for (int i = 0; i < 3; i++) {
            MonthData monthData;
            if (pageDataCache.get(position + i) != null) {
                refreshPageData(position + i);
                monthData = pageDataCache.get(position + i);
            } else {
                monthData = buildPageData(position + i);
                pageDataCache.put(position + i, monthData);
            }


            // Only a view whose slot currently holds this position is updated; other views get
            // their data when instantiateItem attaches them.
            if (viewPositions[(position + i) % 4] == position + i) {
                pageViews.get((position + i) % 4).setData(monthData);
            }
        }

    }

    public void setDateRange(long minTime, long maxTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    public void addOnDateChangeListener(OnDateChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A late destroy for a position whose slot has since been taken by another page is
        // ignored, so the newer page is not removed.
        if (viewPositions[position % 4] != position) {
            return;
        }
        viewPositions[position % 4] = -1;
        SFCalendarView2 sfCalendarView2 = pageViews.get(position % 4);
        sfCalendarView2.clearGroup();
        container.removeView(sfCalendarView2);
    }

    /**
     * Copies the tapped cell into selectedCell, which must already exist, then reflags the current
     * page and both neighbours and pushes their data to the matching slot views. Each of those
     * positions must already be cached, because refreshPageData reads the cache entry directly.
     */
    @Override
    public void onCellSelected(SFCalendarCell cell) {
        selectedCell.year = cell.year;
        selectedCell.month = cell.month;
        selectedCell.day = cell.day;
        selectedCell.witchMonth = cell.witchMonth;
        int position = currentPosition;
        refreshPageData(position);

        pageViews.get(position % 4).setData(pageDataCache.get(position));
        refreshPageData(position - 1);
        pageViews.get((position - 1) % 4).setData(pageDataCache.get(position - 1));
        refreshPageData(position + 1);
        pageViews.get((position + 1) % 4).setData(pageDataCache.get(position + 1));

        // Listeners hear the tap only after the three refreshed views hold new data.
        notifyListeners(cell);

    }

    private void advanceMonths(int index, MonthDisplayHelper helper) {
        for (int inx = 0; inx < index; inx++) {
            helper.nextMonth();
        }
    }

    private void rewindMonths(int index, MonthDisplayHelper helper) {
        for (int inx = 0; inx < index; inx++) {
            helper.previousMonth();
        }
    }

    /**
     * Counts month steps from the current month, starting at 500, until the helper reaches the
     * target year and 1-based month; the day is not used. For example, from month 11 of year Y,
     * month 2 of Y+1 takes three nextMonth steps and gives 503. A month outside 1 to 12 never
     * matches, so the loop would not end.
     */
    private int positionOf(int year, int month, int day) {
        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        int startYear = helper.getYear();
        int startMonth = helper.getMonth() + 1;
        int pageNum = 500;
        if (year > startYear) {
            while (year != helper.getYear() || month != helper.getMonth() + 1) {
                helper.nextMonth();
                pageNum++;
            }
        } else if (year < startYear) {
            while (year != helper.getYear() || month != helper.getMonth() + 1) {
                helper.previousMonth();
                pageNum--;
            }
        } else {
            if (month > startMonth) {
                while (month != helper.getMonth() + 1) {
                    helper.nextMonth();
                    pageNum++;
                }
            } else if (month < startMonth) {
                while (month != helper.getMonth() + 1) {
                    helper.previousMonth();
                    pageNum--;
                }
            }
        }
        return pageNum;
    }

    /**
     * Neighbour-month cells are always disabled. A day of the shown month is compared at its local
     * midnight: if minTime is noon of a day, that day is disabled because its midnight is earlier.
     * A null cell counts as enabled.
     */
    private boolean isCellEnabled(SFCalendarCell cell) {
        if (cell != null) {
            if (cell.witchMonth != MonthType.CURRENT_MONTH) {
                return false;
            } else {
                long millis = new GregorianCalendar(cell.year, cell.month - 1, cell.day).getTime().getTime();
                if (minTime != -1 && millis < minTime) {
                    return false;
                }
                if (maxTime != -1 && millis > maxTime) {
                    return false;
                }
            }
        }
        return true;
    }

    private void notifyListeners(SFCalendarCell cell) {
        for (OnDateChangeListener listener : listeners) {
            listener.onDateSelected(cell.year, cell.month, cell.day);
        }
    }

    /**
     * Steps a helper from the current month by position minus 500, so 503 is three months ahead
     * and 498 is two back.
     */
    private MonthData buildPageData(int position) {
        List<SFCalendarCell> cells = new ArrayList<>();
        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        if (position > 500) {
            advanceMonths(position - 500, helper);
        } else {
            rewindMonths(500 - position, helper);
        }
        int currentYear = helper.getYear();
        int currentMonth = helper.getMonth() + 1;
        // Neighbour month numbers wrap, so month 1 has 12 before it and month 12 has 1 after it.
        int prevMonth = currentMonth - 1;
        int nextMonth = currentMonth + 1;
        if (prevMonth < 1) {
            prevMonth = 12;
        }
        if (nextMonth > 12) {
            nextMonth = 1;
        }

        for (int row = 0; row < 6; row++) {
            int[] days = helper.getDigitsForRow(row);
            if (days == null || days.length <= 0) {
                continue;
            }
            for (int colume = 0; colume < days.length; colume++) {
                SFCalendarCell cell = new SFCalendarCell();
                // Spill-over cells also get the shown month's year and month, and only their day
                // number is foreign. That is why the today and selection checks also require
                // CURRENT_MONTH.
                cell.year = helper.getYear();
                cell.month = helper.getMonth() + 1;//MonthDisplayHelper的月份从0开始，所以加一
                cell.day = days[colume];
                if (helper.isWithinCurrentMonth(row, colume)) {
                    cell.witchMonth = MonthType.CURRENT_MONTH;
                } else {
                    // Outside days in the first row come before the month starts; any later
                    // outside day belongs to the next month.
                    if (row == 0) {
                        cell.witchMonth = MonthType.PREV_MONTH;
                    } else {
                        cell.witchMonth = MonthType.NEXT_MONTH;
                    }
                }
                cell.isEnable = isCellEnabled(cell);

                if (todayYear == 0 || todayMonth == 0 || todayDay == 0) {
                    Calendar today = Calendar.getInstance();
                    todayYear = today.get(Calendar.YEAR);
                    todayMonth = today.get(Calendar.MONTH) + 1;
                    todayDay = today.get(Calendar.DAY_OF_MONTH);
                }
                if (cell.year == todayYear && cell.month == todayMonth && cell.day == todayDay && cell.witchMonth == MonthType.CURRENT_MONTH) {
                    cell.isDefault = true;
                } else {
                    cell.isDefault = false;
                }

                // With no selection yet, today's cell becomes selected and seeds selectedCell, so
                // later cells are matched against it.
                if (selectedCell == null) {
                    if (cell.isDefault) {
                        cell.isSelected = true;
                        selectedCell = new SFCalendarCell();
                        selectedCell.year = cell.year;
                        selectedCell.month = cell.month;
                        selectedCell.day = cell.day;
                        selectedCell.witchMonth = cell.witchMonth;
                    } else {
                        cell.isSelected = false;
                    }
                } else {
                    if (cell.year == selectedCell.year && cell.month == selectedCell.month && cell.day == selectedCell.day && cell.witchMonth == MonthType.CURRENT_MONTH) {
                        cell.isSelected = true;
                    } else {
                        cell.isSelected = false;
                    }
                }

                cells.add(cell);
            }
        }

        MonthData data = new MonthData();

        data.year = currentYear;
        data.month = currentMonth;
        data.prevMonth = prevMonth;
        data.nextMonth = nextMonth;

        data.cells = cells;
        return data;
    }

    /**
     * Reapplies the enabled, today and selected flags to a cached grid using the same rules as
     * buildPageData. The position must already be cached, since data is used without a null check.
     */
    private void refreshPageData(int position) {
        MonthData data = pageDataCache.get(position);
        if (todayYear == 0 || todayMonth == 0 || todayDay == 0) {
            Calendar today = Calendar.getInstance();
            todayYear = today.get(Calendar.YEAR);
            todayMonth = today.get(Calendar.MONTH) + 1;
            todayDay = today.get(Calendar.DAY_OF_MONTH);
        }
        for (SFCalendarCell cell : data.cells) {
            cell.isEnable = isCellEnabled(cell);
            if (cell.year == todayYear && cell.month == todayMonth && cell.day == todayDay && cell.witchMonth == MonthType.CURRENT_MONTH) {
                cell.isDefault = true;
            } else {
                cell.isDefault = false;
            }
            if (selectedCell == null) {
                if (cell.isDefault) {
                    cell.isSelected = true;
                    selectedCell = new SFCalendarCell();
                    selectedCell.year = cell.year;
                    selectedCell.month = cell.month;
                    selectedCell.day = cell.day;
                    selectedCell.witchMonth = cell.witchMonth;
                } else {
                    cell.isSelected = false;
                }
            } else {
                if (cell.year == selectedCell.year && cell.month == selectedCell.month && cell.day == selectedCell.day && cell.witchMonth == MonthType.CURRENT_MONTH) {
                    cell.isSelected = true;
                } else {
                    cell.isSelected = false;
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Lazily builds and caches the month; SFCalendarView uses it to set the title on each page
     * change.
     */
    public MonthData getPageData(int position) {
        if (pageDataCache.get(position) == null) {
            MonthData monthData = buildPageData(position);
            pageDataCache.put(position, monthData);
            return monthData;
        }
        return pageDataCache.get(position);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentPosition = currentIndex;
    }

    /**
     * This adapter sends only onDateSelected; onSelectionCleared comes from SFCalendarView's clear
     * button.
     */
    public interface OnDateChangeListener {
        void onDateSelected(int year, int month, int day);

        void onSelectionCleared();
    }
}
