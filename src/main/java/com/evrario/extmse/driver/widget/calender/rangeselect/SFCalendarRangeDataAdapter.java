/*
 * Feeds a grid of day cells for picking a date range, each sized to a seventh of the screen width
 * so that seven columns fill a row. Callers supply cells through setGroup, the highlight
 * background through setHighLightResid and a shared click listener through setOnItemClickListener.
 * getView then styles each cell by whether it is enabled and by its inRangeType. Order counts come
 * from a static map keyed by each cell's getDate text and shared by every instance.
 * CalendarState.currentMonth decides which cells belong to the month on show.
 */
package com.evrario.extmse.driver.widget.calender.rangeselect;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.commonui.DensityUtils;
import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.widget.calender.CalendarState;
import com.evrario.extmse.driver.widget.calender.rangeselect.SFCalendarRangeCell.InRangeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SFCalendarRangeDataAdapter extends BaseAdapter
        implements Serializable {
    /**
     * Static, so one setOrderCountMap call changes the counts for every adapter of this class;
     * null means no counts are shown.
     */
    private static HashMap<String, String> orderCountMap;
    private Context mContext;
    private int mDefaultResid;
    /**
     * The adapter's own list of cells; setGroup clears it and copies the new elements in.
     */
    private List<SFCalendarRangeCell> mGroup = new ArrayList();
    private int mHighLightResid;
    private View.OnClickListener mOnClickListener;

    public SFCalendarRangeDataAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the map by reference and does not trigger a redraw; later edits to the map show the
     * next time getView binds a cell.
     */
    public static void setOrderCountMap(HashMap<String, String> countMap) {
        orderCountMap = countMap;
    }

    public int getCount() {
        return this.mGroup.size();
    }

    /**
     * Out-of-range positions yield null, and getView then leaves the view unbound.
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
     * A recycled convertView carries its holder in its tag, so the three lookups happen only once
     * for each inflated cell.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarRangeGridViewHolder holder;
        if (convertView == null) {
            holder = new CalendarRangeGridViewHolder();
            convertView = View.inflate(this.mContext, R.layout.calendar_grid_item, null);
            holder.cellLayout =
                    ((LinearLayout) convertView.findViewById(R.id.ll_item_calendar));
            holder.dayText =
                    ((TextView) convertView.findViewById(R.id.calendar_grid_item_tv));
            holder.countText =
                    ((TextView) convertView.findViewById(R.id.calendar_grid_item_tv_count));
            // The cast needs the cell layout's parent in calendar_grid_item to be a FrameLayout,
            // otherwise it throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cellLayout.getLayoutParams();
            // On a screen 1080 pixels wide each side is 1080 / 7 = 154 pixels; integer division
            // drops the remainder, so a row of seven fills 1078 pixels, 2 short.
            layoutParams.height = DensityUtils.getScreenWidth(this.mContext) / 7;
            layoutParams.width = DensityUtils.getScreenWidth(this.mContext) / 7;
            holder.cellLayout.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (CalendarRangeGridViewHolder) convertView.getTag();
        }
        SFCalendarRangeCell item = (SFCalendarRangeCell) getItem(position);
        if (item != null) {
            // The shared click listener reads this tag to learn which cell was tapped.
            holder.cellLayout.setTag(item);
            // a recycled view may still have the count hidden from an earlier cell
            holder.countText.setVisibility(View.VISIBLE);
            holder.dayText.setText(item.day + "");
            // A cell from another month loses its day number, count text and listener, but the
            // branches below still run, so an enabled one can get its listener and count text
            // back.
            if (item.witchMonth != CalendarState.currentMonth) {
                holder.dayText.setText("");
                holder.countText.setText("");
                holder.cellLayout.setOnClickListener(null);
            }
            SFCalendarRangeCell.InRangeType inRangeType;
            // Only enabled cells look at inRangeType; if it is null, no branch matches and a
            // recycled view keeps its earlier background, colours and listener.
            if (item.isEnable) {
                inRangeType = item.inRangeType;
                // Highlight background, clickable, white day and count text.
                if (inRangeType == InRangeType.SINGLE) {
                    holder.cellLayout.setBackgroundResource(this.mHighLightResid);
                    holder.cellLayout.setOnClickListener(this.mOnClickListener);
                    holder.dayText.setTextColor(this.mContext.getResources().getColor(R.color.white));
                    // This count rule repeats in every range branch: a missing or empty value
                    // hides the label, "0" shows the zero label, and any other value, for example
                    // "12", shows "12" followed by the orders string.
                    if ((orderCountMap == null)
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setVisibility(View.GONE);
                    } else if (("0".equals(orderCountMap.get(item.getDate())))
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setText("0" + "单");
                    } else {
                        holder.countText.setText(
                                (String) orderCountMap.get(item.getDate())
                                        + this.mContext.getResources().getString(R.string.orders));
                    }
                    holder.countText.setTextColor(this.mContext
                            .getResources().getColor(R.color.white));
                } else if (inRangeType == InRangeType.HEAD) {
                    // HEAD cells are drawn exactly like SINGLE ones.
                    holder.cellLayout.setBackgroundResource(this.mHighLightResid);
                    holder.cellLayout.setOnClickListener(this.mOnClickListener);
                    holder.dayText.setTextColor(this.mContext.getResources().getColor(R.color.white));
                    if ((orderCountMap == null)
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setVisibility(View.GONE);
                    } else if (("0".equals(orderCountMap.get(item.getDate())))
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setText("0" + "单");
                    } else {
                        holder.countText.setText(
                                (String) orderCountMap.get(item.getDate())
                                        + this.mContext.getResources().getString(R.string.orders));
                    }
                    holder.countText.setTextColor(this.mContext
                            .getResources().getColor(R.color.white));
                } else if (inRangeType == InRangeType.TAIL) {
                    // TAIL cells are drawn exactly like SINGLE ones.
                    holder.cellLayout.setBackgroundResource(this.mHighLightResid);
                    holder.cellLayout.setOnClickListener(this.mOnClickListener);
                    holder.dayText.setTextColor(this.mContext.getResources().getColor(R.color.white));
                    if ((orderCountMap == null)
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setVisibility(View.GONE);
                    } else if (("0".equals(orderCountMap.get(item.getDate())))
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setText("0" + "单");
                    } else {
                        holder.countText.setText(
                                (String) orderCountMap.get(item.getDate())
                                        + this.mContext.getResources().getString(R.string.orders));
                    }
                    holder.countText.setTextColor(this.mContext
                            .getResources().getColor(R.color.white));
                } else if (inRangeType == InRangeType.IN) {
                    // IN cells are drawn exactly like SINGLE ones, so the whole range looks
                    // uniform.
                    holder.cellLayout.setBackgroundResource(this.mHighLightResid);
                    holder.cellLayout.setOnClickListener(this.mOnClickListener);
                    holder.dayText.setTextColor(this.mContext.getResources().getColor(R.color.white));
                    if ((orderCountMap == null)
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setVisibility(View.GONE);
                    } else if (("0".equals(orderCountMap.get(item.getDate())))
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setText("0" + "单");
                    } else {
                        holder.countText.setText(
                                (String) orderCountMap.get(item.getDate())
                                        + this.mContext.getResources().getString(R.string.orders));
                    }
                    holder.countText.setTextColor(this.mContext
                            .getResources().getColor(R.color.white));
                } else if (inRangeType == InRangeType.NOT) {
                    // Cells outside the range take the plain look; the selector set next replaces
                    // this white colour as the background.
                    holder.cellLayout.setBackgroundColor(this.mContext.getResources().getColor(R.color.white));
                    holder.cellLayout.setOnClickListener(this.mOnClickListener);
                    holder.cellLayout.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);
                    holder.dayText.setTextColor(Color.parseColor("#333333"));
                    // Unlike the highlighted branches, the count colour here depends on the value:
                    // gray for zero and red otherwise.
                    if ((orderCountMap == null)
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setVisibility(View.GONE);
                    } else if (("0".equals(orderCountMap.get(item.getDate())))
                            || (TextUtils.isEmpty(orderCountMap.get(item.getDate())))) {
                        holder.countText.setText("0" + "单");
                        holder.countText.setTextColor(this.mContext
                                .getResources().getColor(R.color.gray));
                    } else {
                        holder.countText.setText(
                                (String) orderCountMap.get(item.getDate())
                                        + this.mContext.getResources().getString(R.string.orders));
                        holder.countText.setTextColor(this.mContext
                                .getResources().getColor(R.color.red));
                    }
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
     * Null or empty input leaves the grid empty; in every case the grid is told to redraw.
     */
    public void setGroup(List<SFCalendarRangeCell> list) {
        this.mGroup.clear();
        if ((list != null) && (list.size() > 0))
            this.mGroup.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null array becomes a null list, which clears the grid.
     */
    public void setGroup(SFCalendarRangeCell[] cells) {
        List list = null;
        if (cells != null)
            list = Arrays.asList(cells);
        setGroup(list);
    }

    /**
     * The highlight resource is the background of every enabled cell whose inRangeType is not NOT.
     */
    public void setHighLightResid(int highLightResid, int defaultResid) {
        this.mHighLightResid = highLightResid;
        this.mDefaultResid = defaultResid;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Caches the three views of one inflated cell.
     */
    private class CalendarRangeGridViewHolder {
        TextView countText;
        TextView dayText;
        LinearLayout cellLayout;

        private CalendarRangeGridViewHolder() {
        }
    }
}
