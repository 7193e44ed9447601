/*
 * Keeps the views of a history-detail header as public final fields, so code reaches them without
 * lookups, plus the header model that a subclass renders. Nothing here finds or inflates a view:
 * the constructor only stores what it is handed. Twelve of the parameters share the type TextView,
 * so a caller that passes them out of order still compiles and fills the wrong fields.
 */
package com.evrario.extmse.driver.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.HistoryDetailHeaderModel;

/**
 * Base of HistoryDetailHeaderBinding: the header's views, in the order its constructor hands them
 * over, and the bound model.
 */
public abstract class HistoryDetailHeaderBindingBase extends ViewDataBinding {
    public final ConstraintLayout llFirstItem;
    public final LinearLayout llPeriodTime;
    public final TextView textView;
    public final TextView totalDistanceView;
    public final TextView tvDistanceTitle;
    public final TextView overDayView;
    public final TextView tvFirstItemTitle;
    public final TextView periodTimeView;
    public final TextView goodsInfoView;
    public final TextView waybillIdView;
    public final TextView tvSecondItemArrive;
    public final TextView tvSecondItemLeave;
    public final TextView tvSecondItemTitle;
    public final TextView totalTimeView;
    /**
     * It is not final and has no initializer, so it is null until a subclass assigns it. Nothing
     * in this class reads or sets it.
     */
    protected HistoryDetailHeaderModel headerModel;

    /**
     * The first three arguments go unchanged to ViewDataBinding. The rest map one to one, by
     * position, onto the fields of the same names.
     */
    protected HistoryDetailHeaderBindingBase(Object bindingComponent, View view, int localFieldCount, ConstraintLayout llFirstItem,
            LinearLayout llPeriodTime, TextView textView, TextView totalDistanceView, TextView tvDistanceTitle,
            TextView overDayView, TextView tvFirstItemTitle, TextView periodTimeView, TextView goodsInfoView,
            TextView waybillIdView, TextView tvSecondItemArrive, TextView tvSecondItemLeave,
            TextView tvSecondItemTitle, TextView totalTimeView) {
        super(bindingComponent, view, localFieldCount);
        this.llFirstItem = llFirstItem;
        this.llPeriodTime = llPeriodTime;
        this.textView = textView;
        this.totalDistanceView = totalDistanceView;
        this.tvDistanceTitle = tvDistanceTitle;
        this.overDayView = overDayView;
        this.tvFirstItemTitle = tvFirstItemTitle;
        this.periodTimeView = periodTimeView;
        this.goodsInfoView = goodsInfoView;
        this.waybillIdView = waybillIdView;
        this.tvSecondItemArrive = tvSecondItemArrive;
        this.tvSecondItemLeave = tvSecondItemLeave;
        this.tvSecondItemTitle = tvSecondItemTitle;
        this.totalTimeView = totalTimeView;
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
