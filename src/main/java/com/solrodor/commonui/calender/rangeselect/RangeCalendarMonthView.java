/*
 * Shows one month of the range calendar as a grid whose cells come from a MonthPageData. Clicks on
 * the grid's items reach this view's click listener, which passes enabled cells to every
 * registered OnRangeCellSelectedListener in registration order. setData keeps the page's cell list
 * so that refresh can push it to the adapter again, and clear empties the grid when the page
 * leaves the pager. The view is built and wired in the constructor, so the adapter exists before
 * any other method runs.
 */
package com.solrodor.commonui.calender.rangeselect;

import com.evrario.extmse.driver.widget.calender.rangeselect.SFCalendarRangeCell;
import com.solrodor.commonui.R;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.ArrayList;
import java.util.List;

public class RangeCalendarMonthView extends LinearLayout {
    private List<OnRangeCellSelectedListener> listeners = new ArrayList<OnRangeCellSelectedListener>();
    private Context context;
    private GridView gridView;
    private SFCalendarRangeDataAdapter adapter;
    private List<SFCalendarRangeCell> cells;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked item view is expected to carry its cell as the tag; a missing tag or a
            // disabled cell notifies nobody.
            SFCalendarRangeCell cell = (SFCalendarRangeCell) v.getTag();
            if (cell != null && cell.isEnable) {
                dispatchCellSelected(cell);
            }
            // Click tracking runs for every click, including ones on disabled or untagged cells.
            UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
        }

    };

    private void dispatchCellSelected(SFCalendarRangeCell cell) {
        for (OnRangeCellSelectedListener listener : this.listeners) {
            listener.onRangeCellSelected(cell);
        }
    }

    public void clear() {
        // Drops the cell list as well as emptying the adapter, so a later refresh shows nothing
        // until setData supplies new cells.
        this.cells = null;
        this.adapter.setGroup((List<SFCalendarRangeCell>) null);
    }

    public void setHighlightRes(int selectedResid, int defaultResid) {
        adapter.setHighLightResid(selectedResid, defaultResid);
    }

    public RangeCalendarMonthView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    // 添加单击事件
    public void addListener(OnRangeCellSelectedListener listener) {
        // Duplicate registration is ignored (checked with equals), so a listener is called at most
        // once per click.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    // 初始化GridView
    public void initViews() {
        // Inflating with this view as the root attaches the layout's children directly under this
        // LinearLayout.
        View calendarView = View.inflate(context,
                R.layout.pager_calendar_view, this);
        gridView = (GridView) calendarView
                .findViewById(R.id.calendar_grid);
        // A transparent selector hides the grid's own press and selection highlight; cell
        // appearance comes from the adapter instead.
        gridView.setSelector(android.R.color.transparent);

        //初始化gridView
        adapter = new SFCalendarRangeDataAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(this.clickListener);
    }

    public void refresh(){
        adapter.setGroup(cells);
    }

    // 根据页面数据更新当前View并刷新
    public void setData(MonthPageData page) {
        int currentYear, currentMonth, prevMonth, nextMonth;
        currentYear = page.year;
        currentMonth = page.month;
        prevMonth = page.prevMonth;
        nextMonth = page.nextMonth;
        cells = page.cells;
        refresh();
    }

    //选择日期时的回调
    public interface OnRangeCellSelectedListener {
        void onRangeCellSelected(SFCalendarRangeCell cell);
    }
}
