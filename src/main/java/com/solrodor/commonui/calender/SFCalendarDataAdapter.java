/*
 * Binds a list of calendar cells to grid item views, one cell per position. Each view is styled
 * from the cell's month tag, its enabled and selected flags, and a day-keyed order count. Callers
 * push cells through setGroup, which copies them and triggers a redraw; getView then restyles each
 * reused view from its cell and from the static count map. The selected background resource and
 * the click listener should be set before views bind, because getView reads both on every call.
 */
package com.solrodor.commonui.calender;

import com.evrario.extmse.driver.widget.calender.SFCalendarCell;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SFCalendarDataAdapter extends BaseAdapter implements Serializable {
    private Context mContext;
    /**
     * Static, so every instance shares it. It is keyed by the string from cell.getDate(), and the
     * value is the order count text shown under the day; while it is null, no counts are drawn.
     */
    private static HashMap<String, String> orderCountMap; //<日期，订单数>
    /**
     * Adapter-owned list; setGroup replaces its contents and does not keep the caller's list.
     */
    private List<SFCalendarCell> mGroup = new ArrayList<>();
    private int mHighLightResid;
    private int mDefaultResid;
    /**
     * Attached to the container of enabled cells, so the listener receives the container view,
     * whose tag is the bound cell.
     */
    private View.OnClickListener mOnClickListener;

    public SFCalendarDataAdapter(Context context) {
        mContext = context;
    }

    public static void setOrderCountMap(HashMap<String, String> orderCountMap) {
        SFCalendarDataAdapter.orderCountMap = orderCountMap;
    }

    @Override
    public int getCount() {
        return mGroup.size();
    }

    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < mGroup.size()) ? mGroup.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when no recycled one is offered. Its child lookups and the fixed
        // 45dp square size are done once and kept in the ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.calendar_grid_item, null);
            holder.container = convertView.findViewById(R.id.ll_item_calendar);
            holder.dayText = convertView.findViewById(R.id.calendar_grid_item_tv);
            holder.countText = convertView.findViewById(R.id.calendar_grid_item_tv_count);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(mContext, 45f);
            layoutParams.width = DensityUtils.dp2px(mContext, 45f);
            holder.container.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SFCalendarCell cell = (SFCalendarCell) getItem(position);
        if (cell != null) {
            // Tagging the container with the cell lets the click listener read which day was
            // tapped.
            holder.container.setTag(cell);
            holder.dayText.setText(cell.day + "");
            // Cells spilling in from neighbour months show no day or count and lose the listener.
            // The enabled branch below still runs and sets their background and colours.
            if (cell.witchMonth != MonthType.CURRENT_MONTH) { //上个月或者下个月
                holder.dayText.setText("");
                holder.countText.setText("");
                holder.container.setOnClickListener(null);
            }
            if (cell.isEnable) {
                if (cell.isSelected) {
                    holder.container.setBackgroundResource(mHighLightResid);
                    holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
                    // The count row is shown only when the map holds non-empty text for this date.
                    // For example, a value "3" reads "3单" and "0" reads "0单".
                    if (orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        holder.countText.setVisibility(View.VISIBLE);
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            holder.countText.setText("0单");

                        } else {
                            holder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
                        }
                    } else {
                        holder.countText.setVisibility(View.GONE);
                    }
                    holder.container.setOnClickListener(mOnClickListener);
                    holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));

                } else {
                    // Enabled but not selected: the white background set here is replaced by the
                    // normal selector drawable at the end of this branch. A zero count is drawn
                    // grey and any other count red.
                    holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.dayText.setTextColor(Color.parseColor("#333333"));
                    holder.container.setOnClickListener(mOnClickListener);
                    if (orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        holder.countText.setVisibility(View.VISIBLE);
                        if ("0".equals(orderCountMap.get(cell.getDate()))
                                || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            holder.countText.setText("0单");
                            holder.countText.setTextColor(mContext.getResources().getColor(R.color.gray));
                        } else {
                            holder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
                            holder.countText.setTextColor(mContext.getResources().getColor(R.color.red));
                        }
                    } else {
                        holder.countText.setVisibility(View.GONE);
                    }
                    holder.container.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);

                }

            } else {
                // Disabled cells get light grey text, no click listener and an empty count text.
                // The count row keeps whatever visibility the recycled view had.
                holder.container.setBackgroundResource(R.color.white);
                holder.dayText.setTextColor(Color.parseColor("#d9d9d9"));
                holder.container.setOnClickListener(null);
                holder.countText.setText("");
            }
        }
        return convertView;
    }

    public void setGroup(List<SFCalendarCell> group) {
        // Clearing first means a null or empty argument leaves the grid empty;
        // notifyDataSetChanged then makes the grid rebind.
        mGroup.clear();
        if (group != null && group.size() > 0) {
            mGroup.addAll(group);
        }
        notifyDataSetChanged();
    }

    public void setGroup(SFCalendarCell[] group) {
        // A null array reaches the list overload as null and clears the grid.
        setGroup(group != null ? Arrays.asList(group) : null);
    }

    public void setHighLightResid(int selectedResid, int defaultResid) {
        mHighLightResid = selectedResid;
        mDefaultResid = defaultResid;
    }

    public void setOnItemClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Caches the three child views of one grid item so rebinding skips the view lookups.
     */
    private class ViewHolder {
        LinearLayout container;
        TextView dayText;
        TextView countText;

    }

}
