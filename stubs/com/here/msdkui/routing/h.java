// Stand-in for HERE MSDK UI's waypoint entry, written from the app's caller (heremap/HereNavigationActivity).
package com.here.msdkui.routing;

import com.here.android.mpa.routing.RouteWaypoint;

public class h {
    final RouteWaypoint waypoint;
    final String name;

    public h(RouteWaypoint waypoint, String name) {
        this.waypoint = waypoint;
        this.name = name;
    }
}
