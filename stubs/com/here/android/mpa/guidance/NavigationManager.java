// Stand-in for the HERE SDK's NavigationManager, written from the app's caller (heremap/HereNavigationActivity): it keeps its state; no guidance events are produced.
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Route;

import java.lang.ref.WeakReference;

public class NavigationManager {
    public enum MapUpdateMode { ROADVIEW }

    public enum NavigationMode { }

    public abstract static class PositionListener {
        public void onPositionUpdated(GeoPosition position) {
        }
    }

    public abstract static class NavigationManagerEventListener {
        public void onNavigationModeChanged() {
        }

        public void onEnded(NavigationMode mode) {
        }

        public void onMapUpdateModeChanged(MapUpdateMode mode) {
        }

        public void onRouteUpdated(Route route) {
        }

        public void onCountryInfo(String from, String to) {
        }

        public void onRunningStateChanged() {
        }
    }

    private static final NavigationManager INSTANCE = new NavigationManager();
    private Map map;
    private Route route;
    private MapUpdateMode mapUpdateMode;

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    public void startNavigation(Route route) {
        this.route = route;
    }

    public void setMapUpdateMode(MapUpdateMode mode) {
        mapUpdateMode = mode;
    }

    public void stop() {
        route = null;
    }

    /**
     * This and addPositionListener drop the listener, so no guidance event or position update ever
     * reaches it; the HERE SDK keeps such listeners and calls them while guidance runs.
     */
    public void addNavigationManagerEventListener(WeakReference<NavigationManagerEventListener> listener) {
    }

    public void addPositionListener(WeakReference<PositionListener> listener) {
    }

    public void removeNavigationManagerEventListener(NavigationManagerEventListener listener) {
    }

    public void removePositionListener(PositionListener listener) {
    }
}
