/*
 * Implements HereLocationListener with empty methods, so a caller can request a location without
 * handling the result or errors.
 */
package com.evrario.extmse.driver.location

import com.here.android.mpa.common.GeoPosition
import com.solrodor.mapsdk.location.SFLocationErrorEnum
import com.evrario.extmse.driver.heremap.HereLocationListener

class EmptyHereLocationCallback : HereLocationListener {
    override fun onLocateError(type: SFLocationErrorEnum, msg: String) {
    }

    override fun onReceivedLocation(mapLocation: GeoPosition) {
    }
}
