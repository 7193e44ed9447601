// Stand-in for the HERE SDK's RouteResult, written from the app's caller (heremap/HereNavigationActivity).
package com.here.android.mpa.routing;

public class RouteResult {
    private final Route route;

    RouteResult(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }
}
