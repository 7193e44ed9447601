package com.evrario.extmse.driver.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base for a layout that has no variables; it adds nothing to ViewDataBinding.
 */
public abstract class SimpleBindingBase extends ViewDataBinding {

    protected SimpleBindingBase(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
