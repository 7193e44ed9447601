// Stand-in for the HERE SDK's Route, written from the app's caller (heremap/HereNavigationActivity): straight legs through the plan's waypoints.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private final List<GeoCoordinate> points = new ArrayList<>();

    Route(List<RouteWaypoint> waypoints) {
        for (RouteWaypoint waypoint : waypoints) points.add(waypoint.coordinate);
    }

    public GeoBoundingBox getBoundingBox() {
        return new GeoBoundingBox(points);
    }
}
