/*
 * Starts an upload when the HERE location cache reports full. The passed list and success listener
 * are ignored, since uploadLocation reads the cache itself.
 */
package com.evrario.extmse.driver.location

import com.here.android.mpa.common.GeoPosition
import com.solrodor.mapsdk.location.UploadSuccessListener
import com.evrario.extmse.driver.heremap.HereLocationCacheListener

internal class HereUploadOnCacheFullListener : HereLocationCacheListener() {
    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * The false flag makes uploadLocation return early unless at least 30 points are cached.
     */
    override fun onCacheFull(list: List<GeoPosition>, listener: UploadSuccessListener) {
        LocationUploadManager.uploadLocation(false)
    }
}
