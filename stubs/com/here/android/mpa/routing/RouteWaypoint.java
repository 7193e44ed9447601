// Stand-in for the HERE SDK's RouteWaypoint, written from the app's caller (heremap/HereNavigationActivity).
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

public class RouteWaypoint {
    final GeoCoordinate coordinate;

    public RouteWaypoint(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }
}
