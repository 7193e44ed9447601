/*
 * Shows one month of calendar cells in a grid and reports taps on them. initView inflates the
 * layout, creates the data adapter and gives it the click listener used for every cell. setData
 * stores the month's cells and pushes them to the adapter, and clearGroup empties both. A tap on
 * an enabled cell marks it selected and passes it to each registered listener.
 */
package com.solrodor.commonui.calender;

import com.evrario.extmse.driver.widget.calender.SFCalendarCell;
import com.solrodor.commonui.R;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.ArrayList;
import java.util.List;

public class SFCalendarView2 extends LinearLayout {
    private GridView gridView;
    private SFCalendarDataAdapter adapter;
    private Context context;
    /**
     * Listeners are called in the order they were added; addCellSelectListener skips one already
     * in the list.
     */
    private List<CellSelectListener> cellListeners = new ArrayList<>();
    private List<SFCalendarCell> cells;

    public interface CellSelectListener {
        void onCellSelected(SFCalendarCell cell);
    }

    public SFCalendarView2(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void notifyCellSelected(SFCalendarCell cell) {
        for (CellSelectListener listener : cellListeners) {
            listener.onCellSelected(cell);
        }
    }

    public void clearGroup() {
        cells = null;
        // The cast picks the List form of setGroup, so the plain null is not ambiguous.
        adapter.setGroup((List<SFCalendarCell>) null);
    }

    public void setHighLightResid(int selectedResid, int defaultResid) {
        adapter.setHighLightResid(selectedResid, defaultResid);
    }

    public void addCellSelectListener(CellSelectListener listener) {
        if (!cellListeners.contains(listener)) {
            cellListeners.add(listener);
        }
    }

    public void initView() {
        View view = View.inflate(context, R.layout.pager_calendar_view, this);
        gridView = view.findViewById(R.id.calendar_grid);
        gridView.setSelector(android.R.color.transparent);
        adapter = new SFCalendarDataAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag is expected to hold its cell; a missing tag or a disabled cell
            // skips the notify step, but the click is still tracked.
            SFCalendarCell cell = (SFCalendarCell) v.getTag();
            if (cell != null && cell.isEnable) {
                cell.isSelected = true;
                notifyCellSelected(cell);
            }
            UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
        }
    };

    public void refreshGroup() {
        adapter.setGroup(cells);
    }


    public void setData(MonthData monthData){
        int year = monthData.year;
        int month = monthData.month;
        int prevMonth = monthData.prevMonth;
        int nextMonth = monthData.nextMonth;
        // Only the cell list is kept; refreshGroup then passes it to the adapter so the grid
        // redraws.
        cells = monthData.cells;

        refreshGroup();
    }
}
