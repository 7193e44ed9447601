/*
 * Implements the map SDK's LocationListener with empty methods, for callers that request a
 * location but ignore its result and errors.
 */
package com.evrario.extmse.driver.location

import com.solrodor.mapsdk.location.LocationListener
import com.solrodor.mapsdk.location.SFLocation
import com.solrodor.mapsdk.location.SFLocationErrorEnum

/**
 * 空实现方法
 */
class EmptySfLocationCallback : LocationListener {
    override fun onLocateError(type: SFLocationErrorEnum?, msg: String?) {

    }

    override fun onReceivedLocation(mapLocation: SFLocation?) {

    }
}
