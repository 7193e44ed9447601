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
    private static final SparseIntArray sparseIntArray = null;
    /**
     * All bits are set initially so the first pass binds. After that, bit 1 means info changed and
     * bit 2 means a full rebind.
     */
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;
    private final TextView nameView;
    private final TextView valueView;

    public WorkScheduleInfoBinding(DataBindingComponent bindingComponent, View view) {
        // There are three slots: the root, the name text and the value text.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, includes, sparseIntArray));
    }

    private WorkScheduleInfoBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0);
        this.rootLayout = (LinearLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.nameView = (TextView) objArr[1];
        this.nameView.setTag(null);
        this.valueView = (TextView) objArr[2];
        this.valueView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long j;
        String str;
        String str2;
        synchronized (this) {
            j = this.dirtyFlags;
            // The flags are reset under the lock before the model is read, so a setInfo call made
            // during binding is picked up by the next pass.
            this.dirtyFlags = 0;
        }
        WorkScheduleInfoModel workScheduleInfoModel = this.info;
        long j2 = j & 3;
        // The name and value both come from the same model, and a null model clears both texts.
        if (j2 != 0) {
            if (workScheduleInfoModel != null) {
                str = workScheduleInfoModel.getName();
                str2 = workScheduleInfoModel.getValue();
            } else {
                str2 = null;
                str = null;
            }
        } else {
            str2 = null;
            str = null;
        }
        // Both views are written together whenever either bit is set.
        if (j2 != 0) {
            TextViewBindingAdapter.setText(this.nameView, str);
            TextViewBindingAdapter.setText(this.valueView, str2);
        }
    }

    public void setInfo(WorkScheduleInfoModel workScheduleInfoModel) {
        this.info = workScheduleInfoModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Only variable id 1 (info) is handled.
        if (1 != i) {
            return false;
        }
        setInfo((WorkScheduleInfoModel) obj);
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
            // Bit 2 alone forces both texts to be rewritten on the next pass.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
