/*
 * Callback pair reporting either a location error with its message or a changed GeoPosition.
 */
package com.evrario.extmse.driver.heremap;

import com.here.android.mpa.common.GeoPosition;
import com.solrodor.mapsdk.location.SFLocationErrorEnum;

public interface LocationListener2 {
    void onLocateError(SFLocationErrorEnum errorType, String message);

    void onPositionChanged(GeoPosition geoPosition);
}
