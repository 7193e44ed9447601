/*
 * Binds one work-schedule city-site model to a LinearLayout row whose single TextView shows the
 * model's name. setCitySite stores the model, sets dirty bit 1 and requests a rebind; setVariable
 * with id 1 goes through the same path. executeBindings takes and clears the flags under the lock.
 * When bit 1 or the constructor's bit 2 is set, it writes the name, or null if there is no model.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.model.WorkScheduleCitySiteModel;

public class WorkScheduleCitySiteBinding extends WorkScheduleCitySiteBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    /**
     * Starts at -1, so hasPendingBindings is true until the first pass. invalidateAll in the
     * constructor then replaces the value with 2.
     */
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;
    private final TextView nameView;

    public WorkScheduleCitySiteBinding(DataBindingComponent bindingComponent, View view) {
        // 2 slots: the LinearLayout root at index 0 and the name TextView at index 1.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, includes, viewsWithIds));
    }

    private WorkScheduleCitySiteBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        setRootTag(view);
        // Forces a first pass, so the name view is set to null even before any model is given.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long flags;
        String name;
        // The flags are read and reset together, so a setCitySite made during the pass sets bit 1
        // again and is not lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WorkScheduleCitySiteModel workScheduleCitySiteModel = this.citySite;
        long citySiteChanged = flags & 3;
        // A null model gives null text, which clears the view rather than leaving the previous
        // name.
        if (citySiteChanged == 0 || workScheduleCitySiteModel == null) {
            name = null;
        } else {
            name = workScheduleCitySiteModel.getName();
        }
        // The text is written only when bit 1 or bit 2 was set. Otherwise the view keeps what it
        // shows.
        if (citySiteChanged != 0) {
            TextViewBindingAdapter.setText(this.nameView, name);
        }
    }

    public void setCitySite(WorkScheduleCitySiteModel workScheduleCitySiteModel) {
        this.citySite = workScheduleCitySiteModel;
        synchronized (this) {
            // Bit 1 is OR-ed in, so it does not erase a pending bit 2.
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
        setCitySite((WorkScheduleCitySiteModel) variable);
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
            // Assigning 2 replaces any other bits, but the pass still sees flags & 3 as non-zero
            // and writes the name.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
