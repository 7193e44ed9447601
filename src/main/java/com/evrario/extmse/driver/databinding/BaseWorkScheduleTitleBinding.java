package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.WorkScheduleTitleModel;

public abstract class BaseWorkScheduleTitleBinding extends ViewDataBinding {
    /**
     * Write it through setTitle so the change is flagged; assigning the field alone schedules no
     * rebind.
     */
    protected WorkScheduleTitleModel title;

    protected BaseWorkScheduleTitleBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
