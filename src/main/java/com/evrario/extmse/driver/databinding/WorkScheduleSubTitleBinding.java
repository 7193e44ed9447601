/*
 * Displays a subtitle model's name and value in two text views inside a LinearLayout root.
 * setSubTitle, or setVariable with id 1, stores the model in the inherited subTitle field, sets
 * dirty bit 0 and requests a rebind, while invalidateAll sets bit 1. executeBindings snapshots and
 * clears the flags under the lock, then writes both texts when either bit is set.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.model.WorkScheduleSubTitleModel;

public class WorkScheduleSubTitleBinding extends BaseWorkScheduleSubTitleBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;

    public WorkScheduleSubTitleBinding(DataBindingComponent bindingComponent, View view) {
        // Three views are mapped: the root at index 0, the name view at 1 and the value view at 2.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private WorkScheduleSubTitleBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(view);
        // Must follow the view assignments because the rebind it schedules writes to those views.
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once into a local; with a null model, name and value stay null and both views are
        // cleared.
        WorkScheduleSubTitleModel workScheduleSubTitleModel = this.subTitle;
        String name = null;
        // Bit 0: model was set, bit 1: everything was invalidated
        long subTitleChanged = dirtyFlags & 3;
        String value = null;
        if (subTitleChanged != 0 && workScheduleSubTitleModel != null) {
            name = workScheduleSubTitleModel.getName();
            value = workScheduleSubTitleModel.getValue();
        }
        // Example: setSubTitle on a fresh binding leaves flags 2 | 1 = 3, and 3 & 3 is nonzero, so
        // both views are written in one pass.
        if (subTitleChanged != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, name);
            TextViewBindingAdapter.setText(this.mboundView2, value);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with bit 1 rather than ORing; either bit triggers the same full
            // write.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for unknown ids; a value of the wrong type for id 1 fails the cast with
        // ClassCastException.
        if (1 != variableId) {
            return false;
        }
        setSubTitle((WorkScheduleSubTitleModel) variable);
        return true;
    }

    public void setSubTitle(WorkScheduleSubTitleModel workScheduleSubTitleModel) {
        this.subTitle = workScheduleSubTitleModel;
        synchronized (this) {
            // The OR keeps any earlier invalidation bit pending along with this one.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
}
