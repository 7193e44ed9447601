// Stand-in for the HERE SDK's MapRoute, written from the app's caller (heremap/HereNavigationActivity).
package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

/**
 * Keeps colour and maneuver flag but draws nothing, unlike HERE's MapRoute.
 */
public class MapRoute extends MapObject {
    private final Route route;
    private boolean maneuverNumberVisible;
    private int color;

    public MapRoute(Route route) {
        this.route = route;
    }

    public boolean isManeuverNumberVisible() {
        return maneuverNumberVisible;
    }

    public void setManeuverNumberVisible(boolean visible) {
        maneuverNumberVisible = visible;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
