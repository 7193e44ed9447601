package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.WorkScheduleRouteSiteModel;

public abstract class WorkScheduleRouteSiteBindingBase extends ViewDataBinding {

    /**
     * Holds the route site model. It is protected so that a concrete binding can read it when
     * binding.
     */
    protected WorkScheduleRouteSiteModel routeSite;

    protected WorkScheduleRouteSiteBindingBase(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
