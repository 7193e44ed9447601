package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.WorkScheduleSubTitleModel;

public abstract class BaseWorkScheduleSubTitleBinding extends ViewDataBinding {
    /**
     * Write it through setSubTitle so the change is flagged; assigning the field alone schedules
     * no rebind.
     */
    protected WorkScheduleSubTitleModel subTitle;

    protected BaseWorkScheduleSubTitleBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
