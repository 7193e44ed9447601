/*
 * Binds one city-site model to a layout made of a FrameLayout root and a single TextView that
 * shows the city name. setCitySite stores the model, marks dirty bit 1 and requests a rebind;
 * setVariable reaches the same path. executeBindings then takes and clears the dirty bits under
 * the lock. It writes the text only when bit 1 or bit 2 is set. Because the constructor calls
 * invalidateAll, the first pass writes the text even before a model is set, which leaves the view
 * null.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.model.HistoryDetailCitySiteModelModel;

public class HistoryDetailCitySiteBinding extends HistoryDetailCitySiteBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    /**
     * Starts at -1 with all bits set, so hasPendingBindings is true from the moment the object
     * exists. The constructor then replaces this value through invalidateAll.
     */
    private long dirtyFlags = -1;
    private final FrameLayout rootLayout;
    private final TextView cityNameView;

    public HistoryDetailCitySiteBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings collects the layout's 2 bound views into an array. Index 0 is the root and
        // index 1 is the city-name TextView.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, includes, viewsWithIds));
    }

    private HistoryDetailCitySiteBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the tag that mapBindings used to find each view, once the view has been captured
        // into a field.
        this.rootLayout.setTag(null);
        this.cityNameView = (TextView) bindings[1];
        this.cityNameView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long flags;
        String cityName;
        // Reading and resetting the flags in one locked step means a setCitySite that arrives
        // during this pass sets bit 1 again. That causes another pass instead of the change being
        // lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HistoryDetailCitySiteModelModel historyDetailCitySiteModelModel = this.citySite;
        long citySiteChanged = flags & 3;
        // A null model gives null text. The view is then cleared rather than left showing the
        // previous city name.
        if (citySiteChanged == 0 || historyDetailCitySiteModelModel == null) {
            cityName = null;
        } else {
            cityName = historyDetailCitySiteModelModel.getCityName();
        }
        if (citySiteChanged != 0) {
            TextViewBindingAdapter.setText(this.cityNameView, cityName);
        }
    }

    public void setCitySite(HistoryDetailCitySiteModelModel historyDetailCitySiteModelModel) {
        this.citySite = historyDetailCitySiteModelModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // Announces variable id 1, which is the same id that setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is handled; any other id returns false. For id 1, a value of the
        // wrong type fails the cast with ClassCastException.
        if (1 != variableId) {
            return false;
        }
        setCitySite((HistoryDetailCitySiteModelModel) variable);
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
            // This assigns bit 2 rather than OR-ing it in, and the next pass still sees flags & 3 != 0
            // and rewrites the text.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
