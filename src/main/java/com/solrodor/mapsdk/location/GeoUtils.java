/*
 * Static helpers: a haversine distance on a 6378.137 km earth radius, and posting work to the main
 * looper through one shared Handler.
 */
package com.solrodor.mapsdk.location;

import android.os.Handler;
import android.os.Looper;

public class GeoUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0D;
    }

    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double deltaLat = toRadians(lat1) - toRadians(lat2);
        double deltaLon = toRadians(lon1) - toRadians(lon2);
        double disMeters = Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLat / 2.0D), 2.0D) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.pow(Math.sin(deltaLon / 2.0D), 2.0D))) * 2.0D * 6378.137D * 10000.0D;
        // disMeters is in tenths of a metre; rounding then integer division by 10 truncates to
        // whole metres, e.g. 12345.6 becomes 12346, then 1234.
        return Math.round(disMeters) / 10L;
    }

    public static final void runOnMainThread(Runnable runnable){
        mainHandler.post(runnable);
    }
}
