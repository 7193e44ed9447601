/*
 * Shows one route stop from a route-site model: line sort, station name, arrival and departure
 * text. It also makes the whole row clickable. setRouteSite marks dirty bit 1 and invalidateAll
 * sets bit 2. executeBindings clears the flags and rewrites the four texts when either bit is set.
 * The click listener is attached only on a pass that sees bit 2, which the constructor's
 * invalidateAll provides. A click goes to onItemClick, which reads the model as it is at click
 * time and passes the transport code and line sort to the model's callback.
 */
package com.evrario.extmse.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrario.extmse.driver.model.HistoryDetailRouteSiteModelModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Implements Listener so that the OnClickListener built with this object can call back into
 * onItemClick.
 */
public class HistoryDetailRouteSiteBinding extends HistoryDetailRouteSiteBindingBase implements com.evrario.extmse.driver.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;
    private final TextView lineSortView;
    private final TextView stationNameView;
    private final TextView etaView;
    private final TextView etdView;
    /**
     * A single listener instance, created at construction, is attached to the root.
     */
    private final View.OnClickListener routeClickListener;

    public HistoryDetailRouteSiteBinding(DataBindingComponent bindingComponent, View view) {
        // 5 slots: the root at index 0, then line sort, station name, eta and etd at indexes 1 to
        // 4.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, includes, viewsWithIds));
    }

    private HistoryDetailRouteSiteBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.lineSortView = (TextView) bindings[1];
        this.lineSortView.setTag(null);
        this.stationNameView = (TextView) bindings[2];
        this.stationNameView.setTag(null);
        this.etaView = (TextView) bindings[3];
        this.etaView.setTag(null);
        this.etdView = (TextView) bindings[4];
        this.etdView.setTag(null);
        setRootTag(view);
        // Created with this binding and id 1; clicks on the root are then handled by onItemClick.
        this.routeClickListener = new com.evrario.extmse.driver.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long flags;
        String etaText;
        String stationName;
        String etd;
        String lineSort;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HistoryDetailRouteSiteModelModel historyDetailRouteSiteModelModel = this.routeSite;
        // Either bit 1 (setRouteSite) or bit 2 (invalidateAll) means the model must be read again.
        long routeSiteChanged = flags & 3;
        if (routeSiteChanged != 0) {
            String eta;
            if (historyDetailRouteSiteModelModel != null) {
                eta = historyDetailRouteSiteModelModel.getEta();
                stationName = historyDetailRouteSiteModelModel.getStationName();
                etd = historyDetailRouteSiteModelModel.getEtd();
                lineSort = historyDetailRouteSiteModelModel.getLineSort();
            } else {
                eta = null;
                stationName = null;
                etd = null;
                lineSort = null;
            }
            // For example, an eta of "08:30" becomes "08:30/". The departure time is written to
            // its own view.
            etaText = eta + "/";
        } else {
            etaText = null;
            stationName = null;
            etd = null;
            lineSort = null;
        }
        // Only bit 2 attaches the listener, so a pass caused by setRouteSite alone does not set it
        // again. It remains attached from the pass that followed the constructor.
        if ((flags & 2) != 0) {
            this.rootLayout.setOnClickListener(this.routeClickListener);
        }
        // The four texts are written under one condition, so they come from the same model read in
        // this pass.
        if (routeSiteChanged != 0) {
            TextViewBindingAdapter.setText(this.lineSortView, lineSort);
            TextViewBindingAdapter.setText(this.stationNameView, stationName);
            TextViewBindingAdapter.setText(this.etaView, etaText);
            TextViewBindingAdapter.setText(this.etdView, etd);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        HistoryDetailRouteSiteModelModel historyDetailRouteSiteModelModel = this.routeSite;
        // When there is no model, or the model has no callback, the click does nothing.
        if (historyDetailRouteSiteModelModel != null) {
            Function2<String, String, Unit> onRouteClick = historyDetailRouteSiteModelModel.getOnRouteClick();
            if (onRouteClick != null) {
                // The callback receives the transport code first and the line sort second. Its
                // Unit result is ignored.
                onRouteClick.invoke(historyDetailRouteSiteModelModel.getTransportCode(), historyDetailRouteSiteModelModel.getLineSort());
            }
        }
    }

    /**
     * Bit 1 is OR-ed in, so it keeps a pending bit 2 and its listener attachment.
     */
    public void setRouteSite(HistoryDetailRouteSiteModelModel historyDetailRouteSiteModelModel) {
        this.routeSite = historyDetailRouteSiteModelModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted; other ids return false. For id 1, a value of the wrong
        // type fails the cast.
        if (1 != variableId) {
            return false;
        }
        setRouteSite((HistoryDetailRouteSiteModelModel) variable);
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
            // Setting bit 2 makes the next pass rewrite the texts and attach the click listener
            // again.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }
}
