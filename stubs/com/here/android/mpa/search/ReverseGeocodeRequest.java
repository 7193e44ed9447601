// Stand-in for the HERE SDK's ReverseGeocodeRequest, written from the app's caller (heremap/HereLocationManager): there is no geocoding service, so it answers that none is available.
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;

public class ReverseGeocodeRequest {
    public ReverseGeocodeRequest(GeoCoordinate coordinate) {
    }

    public void execute(ResultListener<Location> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(null, ErrorCode.SERVICE_UNAVAILABLE));
    }
}
