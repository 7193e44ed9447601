package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.HistoryDetailRouteSiteModelModel;

public abstract class HistoryDetailRouteSiteBindingBase extends ViewDataBinding {

    /**
     * This is the bound layout variable. Assign it through setRouteSite so that the change marks
     * the binding dirty.
     */
    protected HistoryDetailRouteSiteModelModel routeSite;

    protected HistoryDetailRouteSiteBindingBase(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
