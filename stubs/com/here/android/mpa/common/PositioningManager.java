// Stand-in for the HERE SDK's PositioningManager, written from the app's callers (heremap/): it hands on the platform LocationManager's fixes.
package com.here.android.mpa.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * setDataSource, start and getLocationStatus ignore their arguments, and each update is reported
 * as GPS_NETWORK_INDOOR with isMapMatched false. Fixes come from every enabled platform provider
 * at one-second intervals. start returns false until MapEngine.init has completed, and also when
 * the platform refuses location access.
 */
public class PositioningManager {
    public enum LocationMethod { GPS_NETWORK_INDOOR }

    public enum LocationStatus { AVAILABLE, OUT_OF_SERVICE }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private static final PositioningManager INSTANCE = new PositioningManager();
    private final List<WeakReference<OnPositionChangedListener>> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener platformListener = this::update;
    private GeoPosition position;
    private boolean active;

    public static PositioningManager getInstance() {
        return INSTANCE;
    }

    public boolean setDataSource(LocationDataSourceHERE dataSource) {
        return true;
    }

    public void addListener(WeakReference<OnPositionChangedListener> listener) {
        listeners.add(listener);
    }

    public boolean start(LocationMethod method) {
        Context context = MapEngine.context;
        if (context == null) return false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000L, 0f, platformListener, Looper.getMainLooper());
            }
            active = true;
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) update(last);
            return true;
        } catch (SecurityException e) {
            manager.removeUpdates(platformListener);
            return false;
        }
    }

    public void stop() {
        active = false;
        Context context = MapEngine.context;
        if (context != null) ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
    }

    public boolean isActive() {
        return active;
    }

    public GeoPosition getPosition() {
        return position;
    }

    public LocationStatus getLocationStatus(LocationMethod method) {
        return active && position != null ? LocationStatus.AVAILABLE : LocationStatus.OUT_OF_SERVICE;
    }

    private void update(Location location) {
        position = new GeoPosition(location);
        for (WeakReference<OnPositionChangedListener> ref : listeners) {
            OnPositionChangedListener listener = ref.get();
            if (listener == null) listeners.remove(ref);
            else listener.onPositionUpdated(LocationMethod.GPS_NETWORK_INDOOR, position, false);
        }
    }
}
