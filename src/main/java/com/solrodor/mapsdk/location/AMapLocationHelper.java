/*
 * Keeps a single AMap location client for the app. init replaces it and sets the listener that
 * receives its fixes; startLocation and stopLocation pass through to it.
 */
package com.solrodor.mapsdk.location;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * Holds the one AMap location client; its fixes go to the listener given to init.
 */
public class AMapLocationHelper {
    private static final AMapLocationHelper INSTANCE = new AMapLocationHelper();
    private AMapLocationClient client;
    AMapLocationListener listener;

    public static AMapLocationHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AMapLocationListener listener) {
        this.listener = listener;
        if (client != null) {
            // Destroying the previous client first leaves only one client running after a repeated
            // init.
            client.onDestroy();
            client = null;
        }
        try {
            client = new AMapLocationClient(context);
            client.setLocationListener(listener);
        } catch (Exception e) {
            // If creation throws, client stays null and startLocation and stopLocation then do
            // nothing.
            Log.e("AMapLocationHelper", "AMap location client not created: " + e.getMessage());
        }
    }

    public void startLocation() {
        if (client != null) {
            client.startLocation();
        }
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
        }
    }
}
