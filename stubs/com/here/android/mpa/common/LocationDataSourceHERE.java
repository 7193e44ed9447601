// Stand-in for the HERE SDK's positioning data source, written from the app's caller (heremap/HereLocationManager).
package com.here.android.mpa.common;

public class LocationDataSourceHERE {
    private static final LocationDataSourceHERE INSTANCE = new LocationDataSourceHERE();

    public static LocationDataSourceHERE getInstance() {
        return INSTANCE;
    }
}
