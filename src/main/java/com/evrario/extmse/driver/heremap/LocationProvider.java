/*
 * Abstract position source exposing an availability check and a request taking a GeoPosition list
 * plus callback token.
 */
package com.evrario.extmse.driver.heremap;

import com.here.android.mpa.common.GeoPosition;
import com.solrodor.mapsdk.location.LocationCallbackToken;

import java.util.List;

public abstract class LocationProvider {
    public abstract boolean isAvailable();

    public abstract void requestLocation(List<? extends GeoPosition> list, LocationCallbackToken locationCallbackToken);
}
