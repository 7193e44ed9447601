/*
 * Starts an upload when the SDK location cache reports full; the given list and success listener
 * are ignored by this code.
 */
package com.evrario.extmse.driver.location

import com.solrodor.mapsdk.location.LocationCacheListener
import com.solrodor.mapsdk.location.SFLocation
import com.solrodor.mapsdk.location.UploadSuccessListener

internal class UploadOnCacheFullListener : LocationCacheListener() {
    override fun isEnabled(): Boolean {
        return true
    }

    override fun onCacheFull(list: List<SFLocation>, listener: UploadSuccessListener) {
        LocationUploadManager.uploadLocation(false)
    }
}
