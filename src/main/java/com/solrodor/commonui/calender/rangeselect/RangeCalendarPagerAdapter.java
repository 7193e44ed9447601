/*
 * Supplies month pages to a ViewPager of 1000 positions, where position 500 is the current month
 * and each step is one month, building each page's cells with MonthDisplayHelper and caching them
 * by position. The selection state (startCell, endCell and selectingStart) decides how every cell
 * is marked, from single start to head, tail, inside or outside the range. Four month views are
 * reused by position modulo four; each sends clicks to onRangeCellSelected, which updates the
 * selection through selectCell and then re-marks the cached centre page and its two neighbours.
 * Date limits decide which cells are enabled, and maxRangeDays caps the length of a range.
 */
package com.solrodor.commonui.calender.rangeselect;

import com.evrario.extmse.driver.widget.calender.rangeselect.SFCalendarRangeCell;
import android.content.Context;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.solrodor.commonui.calender.MonthType;
import com.solrodor.commonui.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 日历的滑动pageradapter
 */

public class RangeCalendarPagerAdapter extends PagerAdapter implements RangeCalendarMonthView.OnRangeCellSelectedListener {

    /**
     * Creates the four reusable month views and registers this adapter as the click listener of
     * each.
     */
    public RangeCalendarPagerAdapter(Context context,SFCalendarRangeView callendarView) {
        this.context = context;
        this.calendarView = callendarView;
        for (int i = 0; i < pageViewCount; i++) {
            RangeCalendarMonthView monthView = new RangeCalendarMonthView(this.context);
            monthView.addListener(this);
            pageViews.add(monthView);
        }
    }

    /**
     * Position whose page and neighbours are re-marked after a click; it starts at 500 and changes
     * only through setCenterPosition.
     */
    private int centerPosition = 500;
    /**
     * -1 means no bound; otherwise the value is compared against the local-midnight millis of a
     * cell's date.
     */
    private long minDate = -1;
    private long maxDate = -1;
    /**
     * Today's date is read once, the first time any of these is still zero, and is then kept.
     */
    private int todayYear = 0;
    private int todayMonth = 0;
    private int todayDay = 0;
    Context context;
    SFCalendarRangeView calendarView;
    private static final int pageViewCount = 4;
    private List<RangeCalendarMonthView> pageViews = new ArrayList<RangeCalendarMonthView>(pageViewCount);
    /**
     * For each of the four views, the pager position it last displayed; destroyItem uses it to
     * ignore removals for a position whose view has already been reused.
     */
    private int[] pageViewPositions = new int[pageViewCount];
    private SparseArray<MonthPageData> pageCache = new SparseArray();
    //将GregorianCalendar的某年某月对应到当前的位置
    private int monthToPosition(int year, int month, int day) {
        // Steps a helper one month at a time from the current month until it reaches the target,
        // counting from 500. Example: from March 2024, November 2023 takes four previous steps and
        // returns 496.
        MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        int currentYear = monthDisplayHelper.getYear();
        int currentMonth = monthDisplayHelper.getMonth() + 1;
        int result = 500;
        // When the years differ, the loop must match year and month together, because the month
        // number alone repeats every twelve steps.
        if (year > currentYear) {
            while (year != monthDisplayHelper.getYear() || month != monthDisplayHelper.getMonth() + 1) {
                monthDisplayHelper.nextMonth();
                result++;
            }
        } else if(year < currentYear){
            while (year != monthDisplayHelper.getYear() || month != monthDisplayHelper.getMonth() + 1) {
                monthDisplayHelper.previousMonth();
                result--;
            }
        } else {
            if (month > currentMonth) {
                while (month != monthDisplayHelper.getMonth() + 1) {
                    monthDisplayHelper.nextMonth();
                    result++;
                }
            } else if (month < currentMonth) {
                while (month != monthDisplayHelper.getMonth() + 1) {
                    monthDisplayHelper.previousMonth();
                    result--;
                }
            }
        }
        return result;
    }

    //向后跨越N个月
    private void advanceMonths(int n, MonthDisplayHelper help) {
        // n of zero leaves the helper on its current month.
        for (int i = 0; i < n; i++) {
            help.nextMonth();
        }
    }

    //向前跨越N个月
    private void retreatMonths(int n, MonthDisplayHelper help) {
        for (int i = 0; i < n; i++) {
            help.previousMonth();
        }
    }

    /**
     * 当前格子是否介于已选择内
     */
    private boolean isBetweenSelected(int year, int month, int day) {
        // While only a start is chosen there is no end, so no cell counts as between.
        if(selectingStart){
            return  false;
        }
        // Builds an ordering key with 31 days per month and 372 per year; gaps for short months do
        // not matter for comparison. Example: 2023-03-05 gives 752556 + 93 + 5 = 752654.
        int ruler = year * 372 + month * 31 + day;
        int rulerStart = startCell.year * 372 + startCell.month * 31 + startCell.day;
        int rulerEnd = endCell.year * 372 + endCell.month * 31 + endCell.day;
        // Strict bounds leave the start and end out; they are marked HEAD and TAIL instead.
        if(ruler > rulerStart && ruler < rulerEnd){
            return  true;
        }
        return false;
    }

    /**
     * Largest allowed range as an inclusive count of days, start and end both counted.
     */
    private int maxRangeDays = 30;

    /**
     * 此格子是否可点击
     */
    private boolean isCellEnabled(SFCalendarRangeCell cell) {
        // A null cell counts as enabled.
        if (cell == null) {
            return true;
        }
        // Filler cells from adjacent months carry the page's year and month with the other month's
        // day number, so a date check on them would use the wrong date; they are always disabled
        // instead.
        if (cell.witchMonth != MonthType.CURRENT_MONTH) {
            return false;
        }
        // Calendar months are zero-based, hence month - 1; the date is midnight in the default
        // time zone.
        GregorianCalendar cellCalendar = new GregorianCalendar(cell.year, cell.month - 1, cell.day);
        long cellInMillis = cellCalendar.getTime().getTime();
        if (minDate != -1 && cellInMillis < minDate) {
            return false;
        } else if (maxDate != -1 && cellInMillis > maxDate) {
            return false;
        }
        return true;
    }

    /**
     * 点击某个格子后，对选择列表进行刷新
     */
    private void selectCell(SFCalendarRangeCell cell) {
        // selectingStart true means a start is chosen and this tap picks the end.
        if (selectingStart) {
            // Tapping the start again leaves the selection unchanged.
            if(cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day){
                //和起始日期相同
                return;
            }
            // The length check runs before any state changes, so a rejected tap keeps the current
            // start and stays in end-picking mode.
            boolean isExceed = exceedsMaxRange(cell.year,cell.month,cell.day);
            if(isExceed){
                ToastUtil.getInstance().show("最多支持选择"+maxRangeDays+"天范围的长度哦~");
                return;
            }
            selectingStart = false;
            // Compares year, then month, then day. A tap before the start swaps the roles: with
            // start on the 10th, tapping the 4th gives a range from the 4th to the 10th.
            if(cell.year > startCell.year || (cell.year == startCell.year && cell.month > startCell.month) || (cell.year == startCell.year && cell.month == startCell.month && cell.day > startCell.day)){
                endCell = cell;
            } else {
                //点击的格子是在startCell之前
                endCell = startCell;
                startCell = cell;
            }
        } else {
            //清除选区
            startCell = cell;
            endCell = null;
            selectingStart = true;
        }
    }

    /**
     * 根据月份创建页，用作预先加载
     */
    private MonthPageData createPage(int posi) {
        int currentYear, currentMonth, prevMonth, nextMonth;
        List<SFCalendarRangeCell> cellList = new ArrayList<>();
        // The helper starts at the current month and is moved by the position's distance from 500;
        // position 500 itself moves zero steps.
        MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        if (posi > 500) {
            advanceMonths(posi - 500, monthDisplayHelper);
        } else {
            retreatMonths(500 - posi, monthDisplayHelper);
        }
        currentYear = monthDisplayHelper.getYear();
        currentMonth = monthDisplayHelper.getMonth() + 1;
        prevMonth = currentMonth - 1;
        nextMonth = currentMonth + 1;
        // Wraps the neighbours: month 1 gets prevMonth 12, month 12 gets nextMonth 1.
        prevMonth = prevMonth < 1 ? 12 : prevMonth;
        nextMonth = nextMonth > 12 ? 1 : nextMonth;
        // MonthDisplayHelper lays the month out as six rows of seven days, including filler days
        // from the neighbouring months.
        for (int rowId = 0; rowId < 6; rowId++) {
            int[] cols = monthDisplayHelper.getDigitsForRow(rowId);
            if (cols == null || cols.length <= 0) {
                continue;
            }
            for (int colId = 0; colId < cols.length; colId++) {
                SFCalendarRangeCell cell = new SFCalendarRangeCell();
                // Year and month are the page's own even for filler cells; witchMonth is what
                // tells them apart.
                cell.year = monthDisplayHelper.getYear();
                cell.month = monthDisplayHelper.getMonth() + 1;
                cell.day = cols[colId];
                // Out-of-month cells in the first row belong to the previous month, and those in
                // later rows to the next month.
                cell.witchMonth = monthDisplayHelper.isWithinCurrentMonth(rowId, colId) ? MonthType.CURRENT_MONTH : (rowId == 0 ? MonthType.PREV_MONTH : MonthType.NEXT_MONTH);
                cell.isEnable = isCellEnabled(cell);
                if(todayYear==0 || todayMonth == 0 || todayDay == 0){
                    Calendar calendar = Calendar.getInstance();
                    todayYear =  calendar.get(Calendar.YEAR);
                    todayMonth =  calendar.get(Calendar.MONTH ) + 1;
                    todayDay =  calendar.get(Calendar.DAY_OF_MONTH);
                }
                // Only the in-month cell whose date equals today is flagged as today.
                if(cell.year == todayYear && cell.month == todayMonth && cell.day == todayDay && cell.witchMonth == MonthType.CURRENT_MONTH){
                    cell.isDefault = true;
                } else {
                    cell.isDefault = false;
                }
                // With no start yet, the first page that contains today seeds startCell with a
                // copy of today's cell, marked SINGLE; other cells keep the range type a new cell
                // starts with.
                if(startCell == null){
                    if(cell.isDefault){
                        selectingStart = true;
                        cell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                        startCell = new SFCalendarRangeCell();
                        startCell.year = cell.year;
                        startCell.month = cell.month;
                        startCell.day = cell.day;
                        startCell.witchMonth = cell.witchMonth;
                    }
                } else {
                    // Only a start chosen: the start date shows as SINGLE and every other cell as
                    // NOT.
                    if (selectingStart) {
                        if (cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day && cell.witchMonth == MonthType.CURRENT_MONTH) {
                            cell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                        } else {
                            cell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                        }
                    } else {
                        // Complete range: HEAD, TAIL and IN all require CURRENT_MONTH, so filler
                        // cells never look selected even when their carried date matches.
                        if(cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day && cell.witchMonth == MonthType.CURRENT_MONTH){
                            //头
                            cell.inRangeType = SFCalendarRangeCell.InRangeType.HEAD;
                        } else if (cell.year == endCell.year && cell.month == endCell.month && cell.day == endCell.day && cell.witchMonth == MonthType.CURRENT_MONTH) {
                            cell.inRangeType = SFCalendarRangeCell.InRangeType.TAIL;
                        } else if (this.isBetweenSelected(cell.year, cell.month, cell.day)  && cell.witchMonth == MonthType.CURRENT_MONTH){
                            //间
                            cell.inRangeType = SFCalendarRangeCell.InRangeType.IN;
                        } else {
                            //无关
                            cell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                        }
                    }
                }
                cellList.add(cell);
            }
        }
        MonthPageData page = new MonthPageData();
        page.year = currentYear;
        page.month = currentMonth;
        page.prevMonth = prevMonth;
        page.nextMonth = nextMonth;
        page.cells = cellList;
        return page;
    }

    /**
     * 刷新页面的数据
     */
    private void refreshPage(int posi){
        // Expects the position to be cached already; it re-marks the cached cells in place, so a
        // view holding the same list shows the change once setData or refresh runs.
        MonthPageData page = pageCache.get(posi);
        if(todayYear==0 || todayMonth == 0 || todayDay == 0){
            Calendar calendar = Calendar.getInstance();
            todayYear =  calendar.get(Calendar.YEAR);
            todayMonth =  calendar.get(Calendar.MONTH ) + 1;
            todayDay =  calendar.get(Calendar.DAY_OF_MONTH);
        }
        for(SFCalendarRangeCell cell:page.cells){
            cell.isEnable = this.isCellEnabled(cell);
            if(cell.year == todayYear && cell.month == todayMonth && cell.day == todayDay && cell.witchMonth == MonthType.CURRENT_MONTH){
                cell.isDefault = true;
            } else {
                cell.isDefault = false;
            }
            // Same marking rules as createPage; a change to one must be made in both, or cached
            // and new pages would disagree.
            if(startCell == null){
                if(cell.isDefault){
                    selectingStart = true;
                    cell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                    startCell = new SFCalendarRangeCell();
                    startCell.year = cell.year;
                    startCell.month = cell.month;
                    startCell.day = cell.day;
                    startCell.witchMonth = cell.witchMonth;
                }
            } else {
                if(selectingStart){
                    if(cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day && cell.witchMonth == MonthType.CURRENT_MONTH){
                        cell.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                    } else {
                        cell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                    }
                } else {
                    if(cell.year == startCell.year && cell.month == startCell.month && cell.day == startCell.day && cell.witchMonth == MonthType.CURRENT_MONTH){
                        //头
                        cell.inRangeType = SFCalendarRangeCell.InRangeType.HEAD;
                    } else if(cell.year == endCell.year && cell.month == endCell.month && cell.day == endCell.day && cell.witchMonth == MonthType.CURRENT_MONTH){
                        //尾
                        cell.inRangeType = SFCalendarRangeCell.InRangeType.TAIL;
                    } else if(this.isBetweenSelected(cell.year, cell.month, cell.day)  && cell.witchMonth == MonthType.CURRENT_MONTH){
                        //间
                        cell.inRangeType = SFCalendarRangeCell.InRangeType.IN;
                    } else {
                        //无关
                        cell.inRangeType = SFCalendarRangeCell.InRangeType.NOT;
                    }
                }
            }
        }
    }

    //viewpager内置对象
    @Override
    public int getCount() {
        // 1000 positions centred on 500 give about 500 months, roughly 41 years, on each side of
        // the current month.
        return 1000;
    }

    //viewpager内置对象
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    //viewpager内置对象
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions four apart share a view: 501 and 505 both use slot 1.
        RangeCalendarMonthView view = pageViews.get(position % pageViewCount);
        // The reused view may still be attached from its previous position, and adding a child
        // that already has a parent fails, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        pageViewPositions[position % pageViewCount] = position;
        MonthPageData page;
        // The first visit builds and caches the page; later visits re-mark the cached cells so
        // selection or limit changes made while it was off-screen are shown.
        if (pageCache.get(position) == null) {
            page = createPage(position);
            pageCache.put(position, page);
        } else {
            refreshPage(position);
            page = pageCache.get(position);
        }
        view.setData(page);
        container.addView(view);
        return view;
    }

    /**
     *
     * @param rangeRes 起始结束日期的背景
     * @param defaultRes 今天的背景
     */
    public void setHighlightRes(int rangeRes, int defaultRes) {
        for (RangeCalendarMonthView view : pageViews) {
            view.setHighlightRes(rangeRes, defaultRes);
        }
    }

    /**
     * 恢复选择的记录
     */
    public void setSelectedRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        // An all-zero end date means only a start date is restored.
        if(endYear == 0 && endMonth == 0 && endDay == 0){
            selectingStart = true;
            endCell = null;
        } else {
            selectingStart = false;
            endCell = new SFCalendarRangeCell();
            endCell.year = endYear;
            endCell.month = endMonth;
            endCell.day = endDay;
        }
        // Pager position of the start date's month, computed from the current month.
        int centerPos = monthToPosition(startYear, startMonth, startDay);
        startCell = new SFCalendarRangeCell();
        startCell.year = startYear;
        startCell.month = startMonth;
        startCell.day = startDay;
        startCell.witchMonth = MonthType.CURRENT_MONTH;
        this.calendarView.setCurrentPage(centerPos);
        // Rebuilds the start month and its two neighbours and pushes them to their views. Example:
        // position 498 updates 497, 498 and 499 in slots 1, 2 and 3.
        int startPos = centerPos - 1;
        for (int i = 0; i < 3; i++) {
            MonthPageData page;
            int pos = startPos + i;
            if (pageCache.get(pos) != null) {
                refreshPage(pos);
                page = pageCache.get(pos);
            } else {
                page = createPage(pos);
                pageCache.put(pos, page);
            }
            pageViews.get(pos % pageViewCount).setData(page);
        }
    }
    /**
     * Pages already built pick up new limits only when they are re-marked by refreshPage.
     */
    public void setDateLimits(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }
    //清除view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RangeCalendarMonthView viewToRemove = pageViews.get(position % pageViewCount);
        // Example: if 503 has already taken slot 3 when 499 is destroyed, the slot records 503 and
        // the view is left in place.
        if (pageViewPositions[position % pageViewCount] != position) {
            return;
        }
        // Emptying the view before removal keeps it from showing stale cells when it is reused for
        // another position.
        viewToRemove.clear();
        container.removeView(viewToRemove);
    }

    /**
     * 某格子被选择时的回调
     */
    @Override
    public void onRangeCellSelected(SFCalendarRangeCell cell) {
        // Re-marks the centre page and both neighbours, which expects positions cp-1 to cp+1 to be
        // in pageCache; the literal 4 matches pageViewCount.
        int cp = centerPosition;
        selectCell(cell);
        refreshPage(cp);
        pageViews.get(cp % 4).setData(pageCache.get(cp));
        refreshPage(cp - 1);
        pageViews.get((cp - 1) % 4).setData(pageCache.get(cp - 1));
        refreshPage(cp + 1);
        pageViews.get((cp + 1) % 4).setData(pageCache.get(cp + 1));
    }

    /**
     * Starts true with no start cell, so the first page containing today seeds today as the start.
     */
    private boolean selectingStart = true;
    private SFCalendarRangeCell startCell;
    private SFCalendarRangeCell endCell;

    public SFCalendarRangeCell getEndCell(){
        return endCell;
    }
    public SFCalendarRangeCell getStartCell(){
        return startCell;
    }

    /** True when only a start date is chosen (no end yet). */
    public boolean isOneDate() {
        // Also true right after a new selection has begun, since endCell is null until an end is
        // picked.
        return endCell == null;
    }
    public MonthPageData getPage(int month){
        MonthPageData pageData;
        // The argument is a pager position (500 is the current month), not a month number; the
        // page is built and cached on first request.
        if (pageCache.get(month) == null) {
            pageData = createPage(month);
            pageCache.put(month, pageData);
        } else {
            pageData = pageCache.get(month);
        }
        return pageData;
    }
    /**
     * 判断是否超过最长时间区间
     */
    private  boolean exceedsMaxRange(int year, int month, int day) {
        // Both dates are taken at midnight in the default time zone.
        long cellInMillis = new GregorianCalendar(year, month - 1, day).getTime().getTime();
        long startInMillis = new GregorianCalendar(startCell.year, startCell.month - 1, startCell.day).getTime().getTime();
        // Rounding absorbs the hour gained or lost across a daylight-saving change, and the +1
        // counts both ends. With a limit of 30, Jan 1 to Jan 30 gives 29 + 1 = 30 and is allowed,
        // while Jan 31 gives 31 and is refused.
        return  Math.round(Math.abs( cellInMillis - startInMillis) / (1000.0 * 60 * 60 * 24)) + 1 > maxRangeDays;
    }

    /**
     * 当前选择状态
     */
    public boolean isSelectingStart() {
        return selectingStart;
    }
    /**
     * Must follow the pager's current page, because onRangeCellSelected refreshes only this
     * position and its neighbours.
     */
    public void setCenterPosition(int posi) {
        this.centerPosition = posi;
    }

    /**
     * 最大时间区间
     * @param maxRangeDays 最大天数
     */
    public void setMaxRangeDays(int maxRangeDays){
        // Affects only later taps; a range already chosen is not rechecked.
        this.maxRangeDays = maxRangeDays;
    }

}
