// Stand-in for the HERE SDK's MapCircle, written from the app's caller (location/ReportLocationActivity).
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;

public class MapCircle extends MapObject {
    public enum PatternStyle { DASH_PATTERN }

    // Nothing is drawn, so the circle keeps none of its style.
    public MapCircle(double radius, GeoCoordinate center) {
    }

    public void setFillColor(int color) {
    }

    public void setLineColor(int color) {
    }

    public void setLineWidth(int width) {
    }

    public void setPatternStyle(PatternStyle style) {
    }
}
