/*
 * Tests the SFLocationManager singleton by calling the AMap helper's listener directly and idling
 * the main looper so results are delivered. Because the manager, the cache size and MapManager's
 * mapType are shared across tests, each test calls init, clears or stops what it relies on, and
 * restores static values it changed. The tests cover single requests rounding to six decimals, the
 * last location surviving clearCache, and the continuous and cache-full listeners. They also cover
 * timeout, error-code and pile-up failures, MapManager gating fixes by resume and pause, a HERE
 * position as the last location, and GeoUtils distances.
 */
package com.solrodor.mapsdk.location

import android.app.Application
import com.amap.api.location.AMapLocation
import com.evrario.extmse.driver.heremap.HereLocationManager
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SFLocationManagerTest {

    /**
     * Error code 0 is the default, and idling the main looper runs whatever the manager posted for
     * this fix.
     */
    private fun fix(lat: Double, lon: Double, error: Int = 0) {
        // The AMap client hands its fixes to the listener the manager gave at init.
        AMapLocationHelper.getInstance().listener.onLocationChanged(AMapLocation("gps").apply {
            latitude = lat
            longitude = lon
            errorCode = error
        })
        ShadowLooper.idleMainLooper()
    }

    /**
     * Successes are recorded as latitude and longitude pairs and errors as their enum, in arrival
     * order.
     */
    private class Recorder : LocationCallback {
        val got = mutableListOf<Any>()
        override fun onReceivedLocation(location: SFLocation) { got.add(location.latitude to location.longitude) }
        override fun onLocateError(errorEnum: SFLocationErrorEnum, msg: String) { got.add(errorEnum) }
    }

    @Test
    fun singleAndContinuousLocationFillTheCacheAndTheLastLocationOutlivesAClear() {
        val manager = SFLocationManager.getInstance()
        manager.init(RuntimeEnvironment.getApplication())

        val single = Recorder()
        manager.requestSingleLocation(single)
        fix(22.5431234567, 113.9412345678)
        // Coordinates come back rounded to six decimals: 22.5431234567 becomes 22.543123 and
        // 113.9412345678 becomes 113.941235.
        assertEquals(listOf<Any>(22.543123 to 113.941235), single.got)

        // The last fix is kept in preferences and read back once the memory copy is cleared.
        manager.clearCache()
        // The in-memory cache is empty after clearCache, yet lastLocation still gives the rounded
        // point.
        assertEquals(0, manager.cachedLocations.size)
        assertEquals(22.543123, manager.lastLocation.latitude, 0.0)
        assertEquals(113.941235, manager.lastLocation.longitude, 0.0)

        val sizes = mutableListOf<Int>()
        manager.setContinuousListener(object : ContinuousLocationListener() {
            override fun onLocationsUpdated(list: List<SFLocation>, token: LocationCallbackToken) { sizes.add(list.size) }
            override fun isActive() = true
        })
        // A cache listener hears when a new point fills the cache.
        val full = mutableListOf<Int>()
        // The maximum cache size is static, so it is put back to 30 once this part ends.
        SFLocationManager.setMaxCacheSize(2)
        manager.setCacheListener(object : LocationCacheListener() {
            override fun isEnabled() = true
            override fun onCacheFull(list: List<SFLocation>, listener: UploadSuccessListener) { full.add(list.size) }
        })
        // The three fixes give list sizes 1, 2 and 2: the second fix brings the cache to its
        // maximum of 2 and calls onCacheFull once with 2 points, and the third keeps the size at 2
        // without another onCacheFull call.
        manager.startLocate()
        fix(22.6, 114.0)
        fix(22.7, 114.1)
        fix(22.6, 114.0)
        assertEquals(listOf(1, 2, 2), sizes)
        assertEquals(listOf(2), full)
        SFLocationManager.setMaxCacheSize(30)

        // A request that gets no fix fails with a timeout.
        manager.clearContinuousListener()
        manager.stopLocate()
        manager.clearCache()
        val late = Recorder()
        manager.requestSingleLocation(late)
        // With locating stopped and no fix sent, 30 s of main-looper time ends the request with
        // LOCATE_TIMEOUT.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(listOf<Any>(SFLocationErrorEnum.LOCATE_TIMEOUT), late.got)
    }

    @Test
    fun zeroFixesAndPilingUpRequestsEndInTheirErrors() {
        val manager = SFLocationManager.getInstance()
        manager.init(RuntimeEnvironment.getApplication())
        manager.clearCache()
        val denied = Recorder()
        manager.requestSingleLocation(denied)
        fix(0.0, 0.0, 12)
        val empty = Recorder()
        manager.requestSingleLocation(empty)
        // A fix with latitude 0.0 and no error code ends the pending request with
        // LOCATE_DATA_ERROR, and the fix above with error code 12 ends its request with
        // LOCATE_NO_PERMISSION.
        fix(0.0, 113.9)
        assertEquals(listOf<Any>(SFLocationErrorEnum.LOCATE_NO_PERMISSION), denied.got)
        assertEquals(listOf<Any>(SFLocationErrorEnum.LOCATE_DATA_ERROR), empty.got)

        // Requests made while a round runs wait for it, until the sixth one gives up the round.
        val waiting = List(7) { Recorder() }
        // Six requests made with no fix arriving all stay unanswered after idling.
        waiting.take(6).forEach { manager.requestSingleLocation(it) }
        ShadowLooper.idleMainLooper()
        assertEquals(0, waiting[0].got.size)
        // After this seventh request, every one of the seven receives a single
        // LOCATE_OUT_RETRYCOUNT.
        manager.requestSingleLocation(waiting[6])
        ShadowLooper.idleMainLooper()
        waiting.forEach { assertEquals(listOf<Any>(SFLocationErrorEnum.LOCATE_OUT_RETRYCOUNT), it.got) }
        manager.stopLocate()
    }

    @Test
    fun theMapManagerTakesFixesWhileResumedAndDropsThemWhilePaused() {
        val manager = SFLocationManager.getInstance()
        manager.init(RuntimeEnvironment.getApplication())
        // Stopping and clearing first means the cache holds only the fixes sent in this test.
        manager.stopLocate()
        manager.clearCache()
        MapManager.getInstance().setApplication(RuntimeEnvironment.getApplication())
        // init takes only the first type it is given, and an earlier sign-in may have given one
        val type = MapManager::class.java.getDeclaredField("mapType").apply { isAccessible = true }
        val given = type.get(null)
        type.set(null, MapType.AMAP)
        try {
            MapManager.getInstance().resumeLocation()
            // A fix arriving while location is resumed goes into the cache, while the one after
            // pauseLocation is dropped, leaving only latitude 22.6.
            fix(22.6, 114.0)
            MapManager.getInstance().pauseLocation()
            fix(22.7, 114.1)
        } finally {
            type.set(null, given)
        }
        assertEquals(listOf(22.6), manager.cachedLocations.map { it.latitude })
    }

    @Test
    fun aHereFixIsTheLastLocationThatGivesTheCoordinateSystem() {
        val position = GeoPosition(GeoCoordinate(22.5431, 114.0579))
        val type = MapManager::class.java.getDeclaredField("mapType").apply { isAccessible = true }
        val given = type.get(null)
        type.set(null, MapType.HERE)
        // lastPosition is static on HereLocationManager and is cleared in finally.
        HereLocationManager.lastPosition = position
        try {
            MapManager.getInstance().getCurrentLocation()
            // assertSame requires that MapManager's last location wraps the very GeoPosition
            // object set above, not a copy.
            assertSame(position, MapManager.getLastLocation()?.getGeoPosition())
            assertEquals("WGS-84", MapManager.getCoordinateSystem())
        } finally {
            type.set(null, given)
            HereLocationManager.lastPosition = null
        }
    }

    @Test
    fun geoUtilsGivesWholeMetersOnTheEarthSphere() {
        // One degree of longitude on the equator comes out as exactly 111319.0, a whole number of
        // meters, and identical points give 0.
        assertEquals(111319.0, GeoUtils.distanceMeters(0.0, 0.0, 0.0, 1.0), 0.0)
        assertEquals(0.0, GeoUtils.distanceMeters(22.5, 114.0, 22.5, 114.0), 0.0)
    }
}
