package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.model.HistoryDetailCitySiteModelModel;

public abstract class HistoryDetailCitySiteBindingBase extends ViewDataBinding {

    /**
     * This is the bound layout variable. Assign it through setCitySite so that the binding is
     * flagged dirty and rebinds.
     */
    protected HistoryDetailCitySiteModelModel citySite;

    protected HistoryDetailCitySiteBindingBase(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    /** No binding here observes a field, so no field change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
