// Stand-in for the HERE SDK's RouteOptions, written from the app's caller (heremap/HereNavigationActivity).
package com.here.android.mpa.routing;

/**
 * Offers only CAR and TRUCK; HERE's TransportMode lists more modes.
 */
public class RouteOptions {
    public enum TransportMode { CAR, TRUCK }

    private int routeCount = 1;
    private TransportMode transportMode = TransportMode.CAR;

    public int getRouteCount() {
        return routeCount;
    }

    public void setRouteCount(int routeCount) {
        this.routeCount = routeCount;
    }

    public TransportMode getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
    }
}
