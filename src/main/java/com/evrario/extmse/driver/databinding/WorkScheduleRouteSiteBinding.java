/*
 * Shows a route site's index, name and value in three text views under a LinearLayout root. A
 * caller sets the model through setRouteSite, or through setVariable with id 1, which sets dirty
 * bit 0 and requests a rebind; invalidateAll sets bit 1 instead. executeBindings takes and clears
 * the flags under the lock, then reads the model once and writes all three texts when either bit
 * is set.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.model.WorkScheduleRouteSiteModel;

public class WorkScheduleRouteSiteBinding extends WorkScheduleRouteSiteBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;

    public WorkScheduleRouteSiteBinding(DataBindingComponent bindingComponent, View view) {
        // Four views are mapped: the root at index 0 and the three text views at 1 to 3.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    private WorkScheduleRouteSiteBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(view);
        // Called only after every view field is assigned, because the requested rebind writes to
        // them.
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // routeSite is inherited from the base class; when it is null the three strings stay null
        // and the texts are cleared.
        WorkScheduleRouteSiteModel workScheduleRouteSiteModel = this.routeSite;
        String name = null;
        // Bit 0: model was set, bit 1: everything was invalidated
        long routeSiteChanged = dirtyFlags & 3;
        String index = null;
        String value = null;
        if (routeSiteChanged != 0 && workScheduleRouteSiteModel != null) {
            name = workScheduleRouteSiteModel.getName();
            index = workScheduleRouteSiteModel.getIndex();
            value = workScheduleRouteSiteModel.getValue();
        }
        // Example: right after construction the flags are 2, and 2 & 3 = 2, so the views are
        // written even if no model was ever set.
        if (routeSiteChanged != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, index);
            TextViewBindingAdapter.setText(this.mboundView2, name);
            TextViewBindingAdapter.setText(this.mboundView3, value);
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
            // Overwrites instead of ORing, so a pending bit 0 is dropped, but bit 1 alone still
            // passes the mask of 3.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Other ids return false so the caller can tell the variable was not handled; a value that
        // is not a route site model makes the cast throw ClassCastException.
        if (1 != variableId) {
            return false;
        }
        setRouteSite((WorkScheduleRouteSiteModel) variable);
        return true;
    }

    public void setRouteSite(WorkScheduleRouteSiteModel workScheduleRouteSiteModel) {
        this.routeSite = workScheduleRouteSiteModel;
        synchronized (this) {
            // ORed so that a pending full invalidation survives; called before that rebind runs,
            // the flags become 3.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
}
