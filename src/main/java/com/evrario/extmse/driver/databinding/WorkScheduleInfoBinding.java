/*
 * Binds one work-schedule info model to a row with two TextViews, one showing the model's name and
 * one its value. setInfo stores the model, marks dirty bit 1 and requests a rebind; setVariable
 * with id 1 goes through the same path. invalidateAll, called from the constructor, sets bit 2.
 * executeBindings takes and clears the flags under the lock. When either bit is set, it writes
 * both texts from a single model read, or null for both if there is no model.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.model.WorkScheduleInfoModel;

public class WorkScheduleInfoBinding extends WorkScheduleInfoBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    /**
     * Starts at -1, so a pending binding is reported until the first pass. The constructor then
     * replaces it with 2 through invalidateAll.
     */
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;
    private final TextView nameView;
    private final TextView valueView;

    public WorkScheduleInfoBinding(DataBindingComponent bindingComponent, View view) {
        // 3 slots: the root at index 0, the name view at index 1 and the value view at index 2.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, includes, viewsWithIds));
    }

    private WorkScheduleInfoBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.valueView = (TextView) bindings[2];
        this.valueView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long flags;
        String name;
        String value;
        synchronized (this) {
            // The flags are read and reset in one locked step, so a setInfo that arrives during
            // the pass sets bit 1 again and triggers another pass.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WorkScheduleInfoModel workScheduleInfoModel = this.info;
        // Bit 1 comes from setInfo and bit 2 from invalidateAll. Either one means the model is
        // read again.
        long infoChanged = flags & 3;
        if (infoChanged != 0) {
            // Both getters are read from the same model instance, so the name and value shown
            // always belong together.
            if (workScheduleInfoModel != null) {
                name = workScheduleInfoModel.getName();
                value = workScheduleInfoModel.getValue();
            } else {
                value = null;
                name = null;
            }
        } else {
            value = null;
            name = null;
        }
        // Both views are written under the same condition. With no model, both are cleared to null
        // together.
        if (infoChanged != 0) {
            TextViewBindingAdapter.setText(this.nameView, name);
            TextViewBindingAdapter.setText(this.valueView, value);
        }
    }

    public void setInfo(WorkScheduleInfoModel workScheduleInfoModel) {
        this.info = workScheduleInfoModel;
        // Bit 1 is OR-ed in, so it does not clear a bit 2 that invalidateAll left pending.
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
        setInfo((WorkScheduleInfoModel) variable);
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
            // Assigning 2 replaces a pending bit 1, but the pass checks flags & 3, so both texts
            // are still rewritten.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
