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
    private static final SparseIntArray sparseIntArray = null;
    /**
     * -1 sets every bit so the first executeBindings binds everything. After that, bit 1 marks a
     * new citySite and bit 2 a full rebind.
     */
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;
    private final TextView nameView;

    public WorkScheduleCitySiteBinding(DataBindingComponent bindingComponent, View view) {
        // There are two slots: the root layout at 0 and the name text at 1.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, includes, sparseIntArray));
    }

    private WorkScheduleCitySiteBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0);
        this.rootLayout = (LinearLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.nameView = (TextView) objArr[1];
        this.nameView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long j;
        String str;
        synchronized (this) {
            // The flags are copied and cleared under the lock. Changes made during binding set
            // fresh bits and trigger another pass.
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WorkScheduleCitySiteModel workScheduleCitySiteModel = this.citySite;
        long j2 = j & 3;
        // A null model writes null to the name. With no pending bit, the view is left untouched.
        if (j2 == 0 || workScheduleCitySiteModel == null) {
            str = null;
        } else {
            str = workScheduleCitySiteModel.getName();
        }
        if (j2 != 0) {
            TextViewBindingAdapter.setText(this.nameView, str);
        }
    }

    public void setCitySite(WorkScheduleCitySiteModel workScheduleCitySiteModel) {
        this.citySite = workScheduleCitySiteModel;
        synchronized (this) {
            // The bit is set before requestRebind so the scheduled pass picks up the new model.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Variable id 1 is citySite; any other id is reported as not handled.
        if (1 != i) {
            return false;
        }
        setCitySite((WorkScheduleCitySiteModel) obj);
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
            // Bit 2 alone is enough to make the next pass rewrite the name.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
