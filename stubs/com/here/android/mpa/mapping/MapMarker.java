// Stand-in for the HERE SDK's MapMarker, written from the app's callers (heremap/HereNavigationActivity, location/ReportLocationActivity).
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/**
 * Only stores coordinate, icon and visibility; nothing is drawn, unlike HERE's MapMarker on a Map.
 */
public class MapMarker extends MapObject {
    private GeoCoordinate coordinate;
    private Image icon;
    private boolean visible = true;

    public MapMarker() {
    }

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
