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
     * These views have ids but no binding expressions. The numbers are their slots in the
     * mapBindings array, which follow slots 0 to 6 used by the bound views.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;

    static {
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
        // There are 15 slots: the root at 0, the bound text views at 1 to 6, and the id-only views
        // at 7 to 14.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 15, includes, viewsWithIds));
    }

    private HistoryDetailHeaderBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The argument order must match the base constructor's parameter order. The slot indices
        // are deliberately not sequential.
        super(bindingComponent, view, 0, (ConstraintLayout) objArr[8], (LinearLayout) objArr[10], (TextView) objArr[9], (TextView) objArr[5], (TextView) objArr[11], (TextView) objArr[4], (TextView) objArr[7], (TextView) objArr[3], (TextView) objArr[2], (TextView) objArr[1], (TextView) objArr[14], (TextView) objArr[13], (TextView) objArr[12], (TextView) objArr[6]);
        this.rootLayout = (LinearLayout) objArr[0];
        this.rootLayout.setTag(null);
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
        long j;
        String totalDistance = null;
        String totalTime;
        String overDayText;
        String periodTime;
        String waybillId;
        String totalGoodsInfo;
        int i;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HistoryDetailHeaderModel historyDetailHeaderModel = this.headerModel;
        // Bit 1 marks a new headerModel and bit 2 a full rebind. Either bit refreshes every view
        // below.
        long j2 = j & 3;
        if (j2 != 0) {
            int overDayValue;
            // With a null model all texts are null and overDayValue is 0, which hides the over-day
            // label. totalDistance keeps its initial null.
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
            // For example, overDayValue 2 gives "+2天" with the label visible (0). A value of 0 or
            // less sets the label to GONE (8).
            String sb = "+" + overDayValue;
            boolean z = overDayValue > 0;
            if (j2 != 0) {
                // Bits 8 and 4 record which side of the visibility test was taken. Only bits 1 and
                // 2 are tested below.
                j = z ? j | 8 : j | 4;
            }
            overDayText = sb + "天";
            i = z ? 0 : 8;
        } else {
            totalTime = null;
            overDayText = null;
            periodTime = null;
            totalGoodsInfo = null;
            waybillId = null;
            i = 0;
        }
        // The views are written only when a model change or a full rebind is pending.
        if ((j & 3) != 0) {
            TextViewBindingAdapter.setText(this.totalDistanceView, totalDistance);
            TextViewBindingAdapter.setText(this.totalTimeView, totalTime);
            TextViewBindingAdapter.setText(this.overDayView, overDayText);
            this.overDayView.setVisibility(i);
            TextViewBindingAdapter.setText(this.periodTimeView, periodTime);
            TextViewBindingAdapter.setText(this.waybillIdView, waybillId);
            TextViewBindingAdapter.setText(this.goodsInfoView, totalGoodsInfo);
        }
    }

    public void setHeaderModel(HistoryDetailHeaderModel historyDetailHeaderModel) {
        this.headerModel = historyDetailHeaderModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        if (1 != i) {
            return false;
        }
        setHeaderModel((HistoryDetailHeaderModel) obj);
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
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
