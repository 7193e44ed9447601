// Stand-in for HERE MSDK UI's WaypointList, written from the app's caller (heremap/HereNavigationActivity): a plain view holding its entries.
package com.here.msdkui.routing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.here.android.mpa.routing.RouteWaypoint;

import java.util.ArrayList;
import java.util.List;

public class WaypointList extends View {
    private final List<h> entries = new ArrayList<>();

    public WaypointList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntries(List<h> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    public List<RouteWaypoint> getRouteWaypoints() {
        List<RouteWaypoint> waypoints = new ArrayList<>();
        for (h entry : entries) waypoints.add(entry.waypoint);
        return waypoints;
    }
}
