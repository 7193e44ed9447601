package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract holder with no fields; the divider binding gives it 0 local fields, so nothing
 * observable is watched.
 */
public abstract class BaseWorkScheduleBinding extends ViewDataBinding {
    protected BaseWorkScheduleBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
