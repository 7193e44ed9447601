/*
 * Shows one station row (name, address, a status dot and a connecting line) by inflating a layout
 * into a ConstraintLayout and filling it from a small value object. setViewModel copies the
 * value's fields into child views found through a per-instance id cache. Other views may also
 * query that cache to reach this row's children. Passing null only replaces the stored value and
 * leaves the displayed content as it was.
 */
package com.evrario.extmse.driver.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class StationItemView extends ConstraintLayout {

    private ViewModel viewModel;
    /**
     * Created lazily on the first lookup; maps each view id to the child found for it.
     */
    private HashMap cachedViews;

    public final ViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * The dot's background is blue when isDotHighlight is true and gray otherwise. The line is
     * VISIBLE (0) when showLine is true and GONE (8) otherwise. Each call overwrites all four
     * children, so the same row can be refilled with new data.
     */
    public final void setViewModel(ViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel != null) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.stationNameTv);
            textView.setText(viewModel.getStationName());
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.stationAddressTv);
            textView2.setText(viewModel.getStationAddress());
            View view = _$_findCachedViewById(ViewIds.dotView);
            Drawable drawable;
            if (viewModel.isDotHighlight()) {
                drawable = getResources().getDrawable(R.drawable.shape_round_blue);
            } else {
                drawable = getResources().getDrawable(R.drawable.shape_round_gray);
            }
            view.setBackground(drawable);
            view = _$_findCachedViewById(ViewIds.lineView);
            view.setVisibility(viewModel.getShowLine() ? 0 : 8);
        }
    }

    public StationItemView(Context context) {
        this(context, null, 0, 6, null);
    }

    public StationItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    // Default-argument constructor: bit 2 drops the attributes, bit 4 the default style.
    public StationItemView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public StationItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children here, and the id
        // lookups in setViewModel depend on that.
        View.inflate(context, R.layout.view_station_item, this);
    }

    /**
     * Returns the cached child for an id and calls findViewById only on a miss. A lookup that
     * finds nothing stores null. Because a null entry reads as a miss, the search runs again on
     * every later call for that id.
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
     * Holds two names and two flags. Equality and hashing cover all four fields, and two null
     * names count as equal.
     */
    public static final class ViewModel {
        private final String stationName;
        private final String stationAddress;
        private boolean isDotHighlight;
        private boolean showLine;

        public ViewModel(String stationName, String stationAddress, boolean isDotHighlight, boolean showLine) {
            this.stationName = stationName;
            this.stationAddress = stationAddress;
            this.isDotHighlight = isDotHighlight;
            this.showLine = showLine;
        }

        public final boolean getShowLine() {
            return this.showLine;
        }

        public final String getStationAddress() {
            return this.stationAddress;
        }

        public final String getStationName() {
            return this.stationName;
        }

        public final boolean isDotHighlight() {
            return this.isDotHighlight;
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
            return Intrinsics.areEqual((Object) this.stationName, (Object) viewModel.stationName) && Intrinsics.areEqual((Object) this.stationAddress, (Object) viewModel.stationAddress) && this.isDotHighlight == viewModel.isDotHighlight && this.showLine == viewModel.showLine;
        }

        @Override
        public int hashCode() {
            // Each boolean adds 1 when true and 0 when false to the running sum, which is
            // multiplied by 31 at each step. For example, both names null, isDotHighlight true and
            // showLine false gives ((0*31+0)*31+1)*31+0 = 31.
            int i = 1;
            int hashCode = (((this.stationName != null ? this.stationName.hashCode() : 0) * 31) + (this.stationAddress != null ? this.stationAddress.hashCode() : 0)) * 31;
            int i2 = this.isDotHighlight ? 1 : 0;
            if (i2 != 0) {
                i2 = 1;
            }
            hashCode = (hashCode + i2) * 31;
            i2 = this.showLine ? 1 : 0;
            if (i2 == 0) {
                i = i2;
            }
            return hashCode + i;
        }

        @Override
        public String toString() {
            return "ViewModel(stationName=" + this.stationName + ", stationAddress=" + this.stationAddress + ", isDotHighlight=" + this.isDotHighlight + ", showLine=" + this.showLine + ")";
        }
    }
}
