/*
 * Shows a route as a start station row above an end station row, each a StationItemView placed by
 * the inflated layout. Setting a value object splits it into two row values: the start row gets a
 * highlighted dot and its connecting line, and the end row gets a gray dot and no line. The
 * constructor also hides the end row's line up front, so the line is absent even before any value
 * is set. Child lookups go through a per-instance id cache that fills lazily.
 */
package com.evrario.extmse.driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;

import common.view.base.ext.util.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class StationView extends ConstraintLayout {

    private ViewModel viewModel;
    /**
     * Id-to-view cache, created on the first lookup.
     */
    private HashMap cachedViews;

    public final ViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * A null value is stored but leaves both rows showing whatever they held before. The dot and
     * line flags are fixed here, so callers cannot change which row is highlighted or which row
     * shows a line.
     */
    public final void setViewModel(ViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel != null) {
            ((StationItemView) _$_findCachedViewById(ViewIds.startStationView)).setViewModel(new StationItemView.ViewModel(viewModel.getStartStationName(), viewModel.getStartStationAddress(), true, true));
            ((StationItemView) _$_findCachedViewById(ViewIds.endStationView)).setViewModel(new StationItemView.ViewModel(viewModel.getEndStationName(), viewModel.getEndStationAddress(), false, false));
        }
    }

    public StationView(Context context) {
        this(context, null, 0, 6, null);
    }

    public StationView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    // Default-argument constructor: bit 2 drops the attributes, bit 4 the default style.
    public StationView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public StationView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        View.inflate(context, R.layout.view_station, this);
        // The end row is fetched through this view's cache and its line through the row's own
        // cache, so both caches hold entries once construction finishes.
        StationItemView stationItemView = (StationItemView) _$_findCachedViewById(ViewIds.endStationView);
        // The end station has no connecting line below it.
        View lineView = stationItemView._$_findCachedViewById(ViewIds.lineView);
        ViewUtils.hide(ViewUtils.wrap(lineView));
    }

    /**
     * Works like the lookup in StationItemView. A hit is returned directly. A miss calls
     * findViewById and stores the result, including null, and a stored null is searched for again
     * on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.cachedViews.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Holds the four strings for the two rows; the dot and line flags are not part of it and are
     * set in setViewModel.
     */
    public static final class ViewModel {

        private final String startStationName;
        private final String startStationAddress;
        private final String endStationName;
        private final String endStationAddress;

        public ViewModel(String startStationName, String startStationAddress, String endStationName, String endStationAddress) {
            this.startStationName = startStationName;
            this.startStationAddress = startStationAddress;
            this.endStationName = endStationName;
            this.endStationAddress = endStationAddress;
        }

        public final String getEndStationAddress() {
            return this.endStationAddress;
        }

        public final String getEndStationName() {
            return this.endStationName;
        }

        public final String getStartStationAddress() {
            return this.startStationAddress;
        }

        public final String getStartStationName() {
            return this.startStationName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ViewModel)) {
                return false;
            }
            ViewModel viewModel = (ViewModel) obj;
            return Intrinsics.areEqual((Object) this.startStationName, (Object) viewModel.startStationName) && Intrinsics.areEqual((Object) this.startStationAddress, (Object) viewModel.startStationAddress) && Intrinsics.areEqual((Object) this.endStationName, (Object) viewModel.endStationName) && Intrinsics.areEqual((Object) this.endStationAddress, (Object) viewModel.endStationAddress);
        }

        @Override
        public int hashCode() {
            // Combines the four strings in field order with a factor of 31 at each step, counting
            // a null as 0. For example, all four null gives 0, and only endStationAddress non-null
            // gives exactly its own hash.
            return ((((((this.startStationName != null ? this.startStationName.hashCode() : 0) * 31) + (this.startStationAddress != null ? this.startStationAddress.hashCode() : 0)) * 31) + (this.endStationName != null ? this.endStationName.hashCode() : 0)) * 31) + (this.endStationAddress != null ? this.endStationAddress.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ViewModel(startStationName=" + this.startStationName + ", startStationAddress=" + this.startStationAddress + ", endStationName=" + this.endStationName + ", endStationAddress=" + this.endStationAddress + ")";
        }
    }
}
