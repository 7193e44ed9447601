/*
 * Binds a placeholder layout made of one root view and no data variables. The constructor maps and
 * tags the root, then invalidateAll sets the dirty flag and asks for a rebind. executeBindings
 * does nothing but zero that flag, so hasPendingBindings is true only from an invalidation until
 * the next rebind.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class WorkSchedulePlaceholderBinding extends BaseWorkSchedulePlaceholderBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View mboundView0;
    private long mDirtyFlags;

    public WorkSchedulePlaceholderBinding(DataBindingComponent bindingComponent, View view) {
        // The count of 1 maps only the root view, which is read from index 0 below.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, sIncludes, sViewsWithIds));
    }

    private WorkSchedulePlaceholderBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // No observable fields are registered, so onFieldChange in the base class is never
        // relevant.
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        // Comes after the field assignments because the rebind it requests belongs to a fully
        // built binding.
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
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
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as handled, although nothing is kept.
        return true;
    }
}
