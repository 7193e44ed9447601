/*
 * Binds a layout whose only mapped view is a FrameLayout root and which has no variables. A
 * binding pass here only clears the dirty flag. The constructor's invalidateAll sets bit 1 and
 * requests one rebind, and hasPendingBindings stays true until that pass runs.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SimpleFrameBinding extends SimpleBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    /**
     * Starts at -1, so a pending binding is reported from the moment the object exists until the
     * first pass clears it.
     */
    private long dirtyFlags = -1;
    private final FrameLayout rootLayout;

    public SimpleFrameBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 1, includes, viewsWithIds));
    }

    private SimpleFrameBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Nothing is written to the views. Clearing the flag is the whole effect of a pass.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id and any value, and stores nothing.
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
        // Bit 1 is the only flag this class uses. hasPendingBindings stays true until the
        // requested pass resets it.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
}
