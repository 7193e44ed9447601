/*
 * Puts a title model's name into one text view inside a LinearLayout root. setTitle, or
 * setVariable with id 1, stores the model in the inherited title field, sets dirty bit 0 and
 * requests a rebind; invalidateAll sets bit 1. executeBindings takes and clears the flags under
 * the lock, then writes the name when either bit is set.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.model.WorkScheduleTitleModel;

public class WorkScheduleTitleBinding extends BaseWorkScheduleTitleBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;

    public WorkScheduleTitleBinding(DataBindingComponent bindingComponent, View view) {
        // Two views are mapped: the root at index 0 and the title text view at 1.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }

    private WorkScheduleTitleBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(view);
        // Placed after both view fields are set, since the requested rebind writes the text view.
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        WorkScheduleTitleModel workScheduleTitleModel = this.title;
        String name = null;
        // Bit 0: model was set, bit 1: everything was invalidated
        long titleChanged = dirtyFlags & 3;
        // A null title model leaves name null, so the text view is cleared.
        if (titleChanged != 0 && workScheduleTitleModel != null) {
            name = workScheduleTitleModel.getName();
        }
        // Example: invalidateAll sets the flags to 2, 2 & 3 = 2, so the name is written again even
        // if the model is unchanged.
        if (titleChanged != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, name);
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
            // Assigns rather than ORs; bit 1 alone is enough to pass the mask of 3.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Only id 1 is handled; any other id returns false, and a non-title value for id 1 throws
        // ClassCastException at the cast.
        if (1 != variableId) {
            return false;
        }
        setTitle((WorkScheduleTitleModel) variable);
        return true;
    }

    public void setTitle(WorkScheduleTitleModel workScheduleTitleModel) {
        this.title = workScheduleTitleModel;
        synchronized (this) {
            // ORed so a pending invalidation bit is not lost when the model is set.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
}
