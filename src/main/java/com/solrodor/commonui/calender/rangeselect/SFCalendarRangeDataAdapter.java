/*
 * Binds range-calendar cells to square grid items, one-seventh of the screen width on each side.
 * Each cell's day number is shown, and its inRangeType picks the background and text colours. A
 * per-day count comes from a static map keyed by the cell's date string, so setOrderCountMap
 * affects every instance. setGroup replaces the cell list and triggers a redraw, and the click
 * listener is attached to the layout of enabled cells.
 */
package com.solrodor.commonui.calender.rangeselect;

import com.evrario.extmse.driver.widget.calender.rangeselect.SFCalendarRangeCell;
import com.solrodor.commonui.R;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrario.extmse.driver.util.DensityUtils;
import com.solrodor.commonui.calender.MonthType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SFCalendarRangeDataAdapter extends BaseAdapter implements Serializable {
    private Context mContext;
    private List<SFCalendarRangeCell> mGroup = new ArrayList<>();
    private int mHighLightResid;
    private int mDefaultResid;
    private View.OnClickListener mOnClickListener;
    /**
     * Static and shared by all adapters: a map set here changes the counts every adapter shows on
     * its next bind. A null map hides all counts.
     */
    private static HashMap<String,String> orderCountMap;

    public static void setOrderCountMap(HashMap<String,String> orderCountMap) {
        SFCalendarRangeDataAdapter.orderCountMap = orderCountMap;
    }

    private  class ViewHolder{
        TextView dayText;
        TextView countText;
        LinearLayout cellLayout;
    }

    public SFCalendarRangeDataAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mGroup.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null, and getView then returns the item view without
        // binding it.
        if (position >= 0 && position < mGroup.size()) {
            return mGroup.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Builds and caches the child views only when no recycled view is passed in; a recycled
        // view reuses the holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.calendar_grid_item, null);
            holder.cellLayout = view.findViewById(R.id.ll_item_calendar);
            holder.dayText = view.findViewById(R.id.calendar_grid_item_tv);
            holder.countText = view.findViewById(R.id.calendar_grid_item_tv_count);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cellLayout.getLayoutParams();
            // Width and height both use integer division: on a screen 1080 pixels wide each cell
            // is 154 by 154, so seven fit across one row.
            layoutParams.height = DensityUtils.getScreenWidth(mContext)/7;
            layoutParams.width = DensityUtils.getScreenWidth(mContext)/7;
            holder.cellLayout.setLayoutParams(layoutParams);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SFCalendarRangeCell cellObj = (SFCalendarRangeCell) getItem(i);

        if (cellObj == null) {
            return view;
        }
        // The tag on the clickable layout carries the cell, so the listener set below can read
        // back which cell was tapped.
        holder.cellLayout.setTag(cellObj);
        holder.dayText.setText("" + cellObj.day);
        // A recycled view may still have its count hidden from an earlier bind, so visibility is
        // reset before the branches below decide it again.
        holder.countText.setVisibility(View.VISIBLE);

        // Cells outside the current month get blank texts. The click listener cleared here stays
        // cleared only if the enabled branch below does not set it again.
        if (cellObj.witchMonth != MonthType.CURRENT_MONTH) {
            holder.dayText.setText("");
            //上个月 下个月
            holder.countText.setText("");
            holder.cellLayout.setOnClickListener(null);
        }
        if (cellObj.isEnable) {
            // SINGLE, HEAD, TAIL and IN cells all render the same way: highlight background, white
            // text, clickable. The count is hidden when the map is null or has no value for the
            // date. A value of "0" shows zero, and any other value is shown as given, each
            // followed by the same suffix.
            if (cellObj.inRangeType == SFCalendarRangeCell.InRangeType.SINGLE) {
                holder.cellLayout.setBackgroundResource(mHighLightResid);
                holder.cellLayout.setOnClickListener(mOnClickListener);
                holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
                if (orderCountMap == null || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setVisibility(View.GONE);
                } else if ("0".equals(orderCountMap.get(cellObj.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setText("0"+"单");
                }else {
                    holder.countText.setText(orderCountMap.get(cellObj.getDate())+"单");
                }
                holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (cellObj.inRangeType == SFCalendarRangeCell.InRangeType.HEAD) {
                holder.cellLayout.setBackgroundResource(mHighLightResid);
                holder.cellLayout.setOnClickListener(mOnClickListener);
                holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
                if (orderCountMap == null || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setVisibility(View.GONE);
                } else if ("0".equals(orderCountMap.get(cellObj.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setText("0"+"单");
                }else {
                    holder.countText.setText(orderCountMap.get(cellObj.getDate())+"单");
                }
                holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (cellObj.inRangeType == SFCalendarRangeCell.InRangeType.TAIL) {
                holder.cellLayout.setBackgroundResource(mHighLightResid);
                holder.cellLayout.setOnClickListener(mOnClickListener);
                holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
                if (orderCountMap == null || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setVisibility(View.GONE);
                } else if ("0".equals(orderCountMap.get(cellObj.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setText("0"+"单");
                }else {
                    holder.countText.setText(orderCountMap.get(cellObj.getDate())+"单");
                }
                holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (cellObj.inRangeType == SFCalendarRangeCell.InRangeType.IN) {
                holder.cellLayout.setBackgroundResource(mHighLightResid);
                holder.cellLayout.setOnClickListener(mOnClickListener);
                holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
                if (orderCountMap == null || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setVisibility(View.GONE);
                } else if ("0".equals(orderCountMap.get(cellObj.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setText("0"+"单");
                }else {
                    holder.countText.setText(orderCountMap.get(cellObj.getDate())+"单");
                }
                holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));

            } else if (cellObj.inRangeType == SFCalendarRangeCell.InRangeType.NOT) {
                // The background resource set on the next line replaces this colour. Unselected
                // enabled days use dark day text, and their count is grey when zero and red
                // otherwise.
                holder.cellLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.cellLayout.setOnClickListener(mOnClickListener);
                holder.cellLayout.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);
                holder.dayText.setTextColor(Color.parseColor("#333333"));
                if (orderCountMap == null || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setVisibility(View.GONE);
                } else if ("0".equals(orderCountMap.get(cellObj.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellObj.getDate()))){
                    holder.countText.setText("0"+"单");
                    holder.countText.setTextColor(mContext.getResources().getColor(R.color.gray));
                }else {
                    holder.countText.setText(orderCountMap.get(cellObj.getDate())+"单");
                    holder.countText.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            }

        } else {
            // Disabled cells are not clickable and show an empty count. The count view stays
            // visible, so its space in the layout is kept.
            holder.cellLayout.setBackgroundResource(R.color.white);
            holder.dayText.setTextColor(Color.parseColor("#d9d9d9"));
            holder.cellLayout.setOnClickListener(null);
            holder.countText.setText("");
        }
        return view;
    }

    public void setGroup(List<SFCalendarRangeCell> st) {
        // The list passed in is copied, so later changes to it do not reach the adapter. A null or
        // empty argument leaves the grid empty.
        mGroup.clear();
        if (st != null && st.size() > 0) {
            mGroup.addAll(st);
        }
        notifyDataSetChanged();
    }

    public void setGroup(SFCalendarRangeCell[] st) {
        // The array is wrapped as a list and then copied by the List overload, so null still
        // clears the grid.
        setGroup(st != null ? Arrays.asList(st) : null);
    }

    public void setHighLightResid(int selectedResid, int defaultResid) {
        mHighLightResid = selectedResid;
        mDefaultResid = defaultResid;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        // getView reads this field each time it binds a cell, so a listener set later only reaches
        // cells bound after that.
        this.mOnClickListener = listener;
    }
}
