// Stand-in for the HERE SDK's Map, written from the app's callers (heremap/, location/ReportLocationActivity): it keeps its objects, centre and zoom level; nothing is rendered.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class Map {
    public enum Animation { NONE, BOW }

    public static class PositionIndicator {
        private boolean visible = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    private final List<MapObject> objects = new ArrayList<>();
    private final PositionIndicator positionIndicator = new PositionIndicator();
    private GeoCoordinate center;
    private double zoomLevel;

    public boolean addMapObject(MapObject object) {
        return object != null && objects.add(object);
    }

    public boolean removeMapObject(MapObject object) {
        return objects.remove(object);
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        this.center = center;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Empty here, so the centre and zoom level stay as they were; the HERE SDK Map moves its view
     * to fit the box.
     */
    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }
}
