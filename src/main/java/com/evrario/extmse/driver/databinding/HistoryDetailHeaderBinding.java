/*
 * Fills a trip header from one header model: total distance, total time, an over-day label, period
 * time, waybill id and goods info. The constructor maps 15 views and passes 14 of them to the base
 * constructor. It clears the tags on the six views that receive data, then calls invalidateAll to
 * force a first pass. setHeaderModel stores the model, sets dirty bit 1 and requests a rebind.
 * executeBindings takes and clears the flags. When bit 1 or 2 is set, it reads each getter once
 * and writes all six texts plus the label's visibility together.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.model.HistoryDetailHeaderModel;

public class HistoryDetailHeaderBinding extends HistoryDetailHeaderBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Assigns fixed bindings slots 7 through 14 to views that are only looked up by id. Slots 0
     * through 6 hold the root and the views that receive data.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;

    static {
        // Filled once at class load, before any constructor calls mapBindings with this table.
        viewsWithIds.put(R.id.tv_first_item_title, 7);
        viewsWithIds.put(R.id.llFirstItem, 8);
        viewsWithIds.put(R.id.textView, 9);
        viewsWithIds.put(R.id.ll_period_time, 10);
        viewsWithIds.put(R.id.tv_distance_title, 11);
        viewsWithIds.put(R.id.tv_second_item_title, 12);
        viewsWithIds.put(R.id.tv_second_item_leave, 13);
        viewsWithIds.put(R.id.tv_second_item_arrive, 14);
    }

    public HistoryDetailHeaderBinding(DataBindingComponent bindingComponent, View view) {
        // 15 equals the highest slot used, 14, plus one. The array therefore has room for every
        // entry in viewsWithIds.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 15, includes, viewsWithIds));
    }

    private HistoryDetailHeaderBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The casts tie each slot to a view type. Slot 8 (llFirstItem) must be a ConstraintLayout
        // and slot 10 (ll_period_time) a LinearLayout. If those views change in the layout without
        // matching changes here, a ClassCastException is thrown at construction.
        super(bindingComponent, view, 0, (ConstraintLayout) bindings[8], (LinearLayout) bindings[10], (TextView) bindings[9], (TextView) bindings[5], (TextView) bindings[11], (TextView) bindings[4], (TextView) bindings[7], (TextView) bindings[3], (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[14], (TextView) bindings[13], (TextView) bindings[12], (TextView) bindings[6]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // These six views are the ones executeBindings writes to, so their tags are cleared here.
        this.totalDistanceView.setTag(null);
        this.totalTimeView.setTag(null);
        this.overDayView.setTag(null);
        this.periodTimeView.setTag(null);
        this.waybillIdView.setTag(null);
        this.goodsInfoView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Only totalDistance starts as null here, because the null-model branch below does not
        // assign it.
        String totalDistance = null;
        String totalTime;
        String overDayText;
        String periodTime;
        String waybillId;
        String totalGoodsInfo;
        int overDayVisibility;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HistoryDetailHeaderModel historyDetailHeaderModel = this.headerModel;
        // Bit 1 comes from setHeaderModel and bit 2 from invalidateAll. Either one means the model
        // has to be read again.
        long headerModelChanged = flags & 3;
        if (headerModelChanged != 0) {
            int overDayValue;
            if (historyDetailHeaderModel != null) {
                totalTime = historyDetailHeaderModel.getTotalTime();
                overDayValue = historyDetailHeaderModel.getOverDayValue();
                totalGoodsInfo = historyDetailHeaderModel.getTotalGoodsInfo();
                waybillId = historyDetailHeaderModel.getWaybillId();
                totalDistance = historyDetailHeaderModel.getTotalDistance();
                periodTime = historyDetailHeaderModel.getPeriodTime();
            } else {
                totalTime = null;
                periodTime = null;
                totalGoodsInfo = null;
                waybillId = null;
                overDayValue = 0;
            }
            // For example, overDayValue 2 gives "+2天" with the label visible. A value of 0 or
            // less sets the label to GONE.
            String sb = "+" + overDayValue;
            boolean showOverDay = overDayValue > 0;
            if (headerModelChanged != 0) {
                flags = showOverDay ? flags | 8 : flags | 4;
            }
            overDayText = sb + "天";
            // GONE takes the label out of the layout, so it occupies no space, not just hidden.
            overDayVisibility = showOverDay ? View.VISIBLE : View.GONE;
        } else {
            totalTime = null;
            overDayText = null;
            periodTime = null;
            totalGoodsInfo = null;
            waybillId = null;
            overDayVisibility = 0;
        }
        // All six texts and the visibility are written under one condition. They therefore always
        // show the same model snapshot, the one read in this pass.
        if ((flags & 3) != 0) {
            TextViewBindingAdapter.setText(this.totalDistanceView, totalDistance);
            TextViewBindingAdapter.setText(this.totalTimeView, totalTime);
            TextViewBindingAdapter.setText(this.overDayView, overDayText);
            this.overDayView.setVisibility(overDayVisibility);
            TextViewBindingAdapter.setText(this.periodTimeView, periodTime);
            TextViewBindingAdapter.setText(this.waybillIdView, waybillId);
            TextViewBindingAdapter.setText(this.goodsInfoView, totalGoodsInfo);
        }
    }

    /**
     * Bit 1 is OR-ed in, so it does not clear a bit 2 that invalidateAll left pending.
     */
    public void setHeaderModel(HistoryDetailHeaderModel historyDetailHeaderModel) {
        this.headerModel = historyDetailHeaderModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted; other ids return false. For id 1, a value of the wrong
        // type fails the cast.
        if (1 != variableId) {
            return false;
        }
        setHeaderModel((HistoryDetailHeaderModel) variable);
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 replaces any pending bit 1. That is harmless, because the pass tests
            // flags & 3 and rewrites every view either way.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
