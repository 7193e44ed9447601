package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.WorkScheduleCitySiteModel;

public abstract class WorkScheduleCitySiteBindingBase extends ViewDataBinding {

    /**
     * This is the bound layout variable. Assign it through setCitySite so that the binding is
     * flagged and rebinds.
     */
    protected WorkScheduleCitySiteModel citySite;

    protected WorkScheduleCitySiteBindingBase(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
