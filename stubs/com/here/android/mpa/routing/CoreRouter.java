// Stand-in for the HERE SDK's CoreRouter, written from the app's caller (heremap/HereNavigationActivity): no road network, so the route runs straight through the waypoints.
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class CoreRouter {
    public void calculateRoute(RoutePlan plan, Router.Listener<List<RouteResult>, RoutingError> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (plan.waypoints.size() < 2) {
                listener.onCalculateRouteFinished(null, RoutingError.INVALID_PARAMETERS);
                return;
            }
            listener.onProgress(100);
            listener.onCalculateRouteFinished(Collections.singletonList(new RouteResult(new Route(plan.waypoints))), RoutingError.NONE);
        });
    }
}
