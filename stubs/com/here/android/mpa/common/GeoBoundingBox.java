// Stand-in for the HERE SDK's GeoBoundingBox, written from the app's caller (heremap/HereNavigationActivity, via Route and Map).
package com.here.android.mpa.common;

import java.util.List;

public class GeoBoundingBox {
    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    public GeoBoundingBox(List<GeoCoordinate> points) {
        double north = -90, south = 90, west = 180, east = -180;
        for (GeoCoordinate p : points) {
            north = Math.max(north, p.getLatitude());
            south = Math.min(south, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        topLeft = new GeoCoordinate(north, west);
        bottomRight = new GeoCoordinate(south, east);
    }
}
