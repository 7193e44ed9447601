package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.WorkScheduleInfoModel;

public abstract class WorkScheduleInfoBindingBase extends ViewDataBinding {

    /**
     * This is the bound layout variable. Assign it through setInfo so that the view is rebound.
     */
    protected WorkScheduleInfoModel info;

    protected WorkScheduleInfoBindingBase(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
