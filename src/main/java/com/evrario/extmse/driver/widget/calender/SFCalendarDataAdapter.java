/*
 * Feeds a grid of calendar day cells, drawing each one as a fixed square with the day number and
 * an optional order count. Callers pass in cells through setGroup, the selected background through
 * setHighLightResid and a shared click listener through setOnItemClickListener. getView then
 * styles each cell by whether it is enabled and selected. Counts come from a static map keyed by
 * each cell's getDate text, so every instance of this class shares them.
 * CalendarState.currentMonth decides which cells belong to the month on show.
 */
package com.evrario.extmse.driver.widget.calender;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrario.extmse.driver.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SFCalendarDataAdapter extends BaseAdapter
        implements Serializable {
    /**
     * Static, so one setOrderCountMap call affects every adapter of this class; values are count
     * strings keyed by SFCalendarCell.getDate text, and null means no counts are shown.
     */
    private static HashMap<String, String> orderCountMap;
    private Context mContext;
    private int mDefaultResid;
    /**
     * The adapter's own list; setGroup replaces its contents instead of keeping the caller's list.
     */
    private List<SFCalendarCell> mGroup = new ArrayList();
    private int mHighLightResid;
    private View.OnClickListener mOnClickListener;

    public SFCalendarDataAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the map by reference and does not trigger a redraw; the new counts appear the next
     * time getView runs.
     */
    public static void setOrderCountMap(HashMap<String, String> countMap) {
        orderCountMap = countMap;
    }

    public int getCount() {
        return this.mGroup.size();
    }

    /**
     * Returns null for an out-of-range position, and getView then binds nothing.
     */
    public Object getItem(int position) {
        if ((position >= 0) && (position < this.mGroup.size()))
            return this.mGroup.get(position);
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given; the holder kept in its tag avoids repeating the
     * findViewById lookups.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarGridViewHolder holder;
        if (convertView == null) {
            holder = new CalendarGridViewHolder();
            convertView = View.inflate(this.mContext, R.layout.calendar_grid_item, null);
            holder.cellLayout =
                    ((LinearLayout) convertView.findViewById(R.id.ll_item_calendar));
            holder.dayText =
                    ((TextView) convertView.findViewById(R.id.calendar_grid_item_tv));
            holder.countText =
                    ((TextView) convertView.findViewById(R.id.calendar_grid_item_tv_count));
            // The cast needs the cell layout's parent in calendar_grid_item to be a FrameLayout,
            // otherwise it throws ClassCastException; both sides are fixed at 45dp, converted to
            // pixels for the screen density.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cellLayout.getLayoutParams();
            layoutParams.height = com.solrodor.commonui.DensityUtils.dp2px(this.mContext, 45.0F);
            layoutParams.width = com.solrodor.commonui.DensityUtils.dp2px(this.mContext, 45.0F);
            holder.cellLayout.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder =
                    (CalendarGridViewHolder) convertView.getTag();
        }
        SFCalendarCell item = (SFCalendarCell) getItem(position);
        if (item != null) {
            // The shared click listener can tell which cell was tapped by reading this tag.
            holder.cellLayout.setTag(item);
            // a recycled view may still have the count hidden from an earlier cell
            holder.countText.setVisibility(View.VISIBLE);
            holder.dayText.setText(item.day + "");
            // A cell from another month loses its day number, its count text and its listener, but
            // the branches below still run, so an enabled cell can get its listener and count text
            // back.
            if (item.witchMonth != CalendarState.currentMonth) {
                holder.dayText.setText("");
                holder.countText.setText("");
                holder.cellLayout.setOnClickListener(null);
            }
            // Enabled cells take either the selected or the unselected look; disabled cells fall
            // to the last branch.
            if (item.isEnable) {
                if (item.isSelected) {
                    holder.cellLayout.setBackgroundResource(this.mHighLightResid);
                    holder.dayText.setTextColor(this.mContext.getResources().getColor(R.color.white));
                    // A missing or empty count hides the label, "0" shows the zero label, and any
                    // other value, for example "3", is shown followed by the orders string.
                    if ((orderCountMap == null) || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setVisibility(View.GONE);
                    } else if ((!"0".equals(orderCountMap.get(item.getDate())))
                            && (!TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setText(
                                (String) orderCountMap.get(item.getDate()) +
                                        this.mContext.getResources().getString(R.string.orders));
                    } else {
                        holder.countText.setText("0" + "单");
                    }
                    holder.cellLayout.setOnClickListener(this.mOnClickListener);
                    holder.countText.setTextColor(this.mContext.getResources().getColor(R.color.white));
                } else {
                    // In the unselected look non-zero counts are red, zero counts gray and missing
                    // counts hidden.
                    holder.cellLayout.setBackgroundColor(this.mContext.getResources().getColor(R.color.white));
                    holder.dayText.setTextColor(Color.parseColor("#333333"));
                    holder.cellLayout.setOnClickListener(this.mOnClickListener);
                    if ((orderCountMap != null) && (!TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        if ((!"0".equals(orderCountMap.get(item.getDate())))
                                && (!TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                            holder.countText.setText(
                                    (String) orderCountMap.get(item.getDate()) +
                                            this.mContext.getResources().getString(R.string.orders));
                            holder.countText.setTextColor(this.mContext.getResources().getColor(R.color.red));
                        } else {
                            holder.countText.setText("0" + "单");
                            holder.countText.setTextColor(this.mContext.getResources().getColor(R.color.gray));
                        }
                    } else {
                        holder.countText.setVisibility(View.GONE);
                    }
                    // Because it is set last, this selector replaces the plain white background
                    // colour set above.
                    holder.cellLayout.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);
                }
            } else {
                // Disabled cells are greyed and cannot be clicked, and their count text is cleared
                // while the view stays visible.
                holder.cellLayout.setBackgroundResource(R.color.white);
                holder.dayText.setTextColor(Color.parseColor("#d9d9d9"));
                holder.cellLayout.setOnClickListener(null);
                holder.countText.setText("");
            }
        }
        return convertView;
    }

    /**
     * Null or empty input leaves the adapter empty; in every case the grid is told to redraw.
     */
    public void setGroup(List<SFCalendarCell> list) {
        this.mGroup.clear();
        if ((list != null) && (list.size() > 0))
            this.mGroup.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null array becomes a null list, which clears the grid.
     */
    public void setGroup(SFCalendarCell[] cells) {
        List list = null;
        if (cells != null)
            list = Arrays.asList(cells);
        setGroup(list);
    }

    /**
     * The highlight resource becomes the background of selected cells.
     */
    public void setHighLightResid(int highLightResid, int defaultResid) {
        this.mHighLightResid = highLightResid;
        this.mDefaultResid = defaultResid;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Holds the three views that are looked up once for each inflated cell.
     */
    private class CalendarGridViewHolder {
        TextView countText;
        TextView dayText;
        LinearLayout cellLayout;

        private CalendarGridViewHolder() {
        }
    }
}
