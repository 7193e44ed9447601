/*
 * Acts as one shared front for location work and passes each call to SFLocationManager or
 * HereLocationManager, depending on the map type fixed by init. The companion holds the shared
 * state: the application, mapType, lastLocation and the instance. The instance keeps the wrappers
 * that getLocations builds from the provider cache. Until init sets mapType, the forwarding calls
 * do nothing and getCurrentLocation returns null. Calling setApplication before init makes init
 * use that Application instead of SfApplication.instance.
 */
package com.evrario.extmse.driver.hybirdmap

import android.app.Application
import com.here.android.mpa.common.GeoPosition
import com.solrodor.mapsdk.location.LocationCallback
import com.solrodor.mapsdk.location.SFLocationManager
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.heremap.HereLocationManager
import com.evrario.extmse.driver.heremap.LocationListener2

class MapManager {
    /**
     * getLocations returns this same list object, so callers that hold it see it cleared and
     * refilled on the next call.
     */
    private val locations = mutableListOf<MapLocation>()

    /**
     * 停止定位
     */
    fun stopLocation() {
        when (mapType) {
            MapType.AMAP -> {
                SFLocationManager.getInstance().clearCache()
            }
            MapType.HERE -> {
                HereLocationManager.getInstance().clearCache()
            }
            else -> {
            }
        }
    }

    fun setApplication(context: Application) {
        application = context
    }

    /**
     * MapLocation does not override equals, so only the same wrapper objects that getLocations
     * returned are removed from locations. The provider caches are matched by their own sfLocation
     * or GeoPosition objects.
     */
    fun removeLocations(needRemovedLocations: List<MapLocation>) {
        locations.removeAll(needRemovedLocations)
        when (mapType) {
            MapType.AMAP -> {
                SFLocationManager.getInstance().cachedLocations.removeAll(needRemovedLocations.map {
                    it.sfLocation
                })
            }
            MapType.HERE -> {
                // The cached list is cast so that items can be removed from it in place.
                @Suppress("UNCHECKED_CAST")
                (HereLocationManager.getInstance().getCachedLocationList() as MutableCollection<GeoPosition?>).removeAll(needRemovedLocations.map {
                    it.getGeoPosition()
                })
            }
            else -> {
            }
        }
    }

    /**
     * 初始化地图
     */
    fun init(mapType: MapType) {
        // Only the first init has effect, and later calls with another map type are ignored.
        if (Companion.mapType != null) {
            return
        }
        Companion.mapType = mapType
        if (application == null) {
            application = SfApplication.instance
        }
        // If no Application is available, mapType stays set but neither provider is initialised.
        application?.let {
            when (mapType) {
                MapType.AMAP -> {
                    SFLocationManager.getInstance().init(it)
                }
                MapType.HERE -> {
                    HereLocationManager.getInstance().init(it)
                }
                else -> {
                }
            }
        }
    }

    /**
     * 启动定位
     */
    fun startLocationWithListeners(
        callback: LocationCallback?,
        hereListener: LocationListener2?,
    ) {
        // Only the listener for the active provider is used. AMAP makes one single request with
        // callback, and HERE registers hereListener.
        when (mapType) {
            MapType.AMAP -> {
                SFLocationManager.getInstance().requestSingleLocation(callback)
            }
            MapType.HERE -> {
                HereLocationManager.getInstance().addLocationCallback(hereListener)

            }
            else -> {
            }
        }
    }

    /**
     * Clears the AMAP continuous listener or the HERE upload proxy. The provider's locate call is
     * made by resumeLocation.
     */
    fun startLocation() {
        when (mapType) {
            MapType.AMAP -> {
                SFLocationManager.getInstance().clearContinuousListener()
            }
            MapType.HERE -> {
                HereLocationManager.getInstance().clearUploadProxy()
            }
            else -> {
            }
        }
    }

    /**
     * 获取当前定位
     * 可能会为空
     */
    fun getCurrentLocation(): MapLocation? {
        // AMAP always returns a wrapper, even when lastLocation is null, and its getters then give
        // null. HERE returns null when there is no position.
        return when (mapType) {
            MapType.AMAP -> {
                val sfLocation = SFLocationManager.getInstance().lastLocation
                MapLocation(sfLocation)
            }
            MapType.HERE -> {
                val hereLocation = HereLocationManager.getInstance().getCurrentPosition()
                if (hereLocation != null) {
                    MapLocation(hereLocation)
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }.also {
            // Every call replaces lastLocation, even with null.
            lastLocation = it
        }
    }

    /**
     * 从缓存中获取所有定位点
     */
    fun getLocations(): List<MapLocation> {
        // The list is cleared first, so the result mirrors only the provider cache as it is now.
        locations.clear()
        when (mapType) {
            MapType.AMAP -> {
                SFLocationManager.getInstance().cachedLocations.forEach {
                    locations.add(MapLocation(it))
                }
            }
            MapType.HERE -> {
                HereLocationManager.getInstance().getCachedLocationList().forEach {
                    locations.add(MapLocation(it))
                }
            }
            else -> {
            }
        }
        return locations
    }

    fun pauseLocation() {
        when (mapType) {
            MapType.AMAP -> {
                SFLocationManager.getInstance().stopLocate()
            }
            MapType.HERE -> {
                HereLocationManager.getInstance().stopLocate()
            }
            else -> {
            }
        }
    }

    fun resumeLocation() {
        when (mapType) {
            MapType.AMAP -> {
                SFLocationManager.getInstance().startLocate()
            }
            MapType.HERE -> {
                HereLocationManager.getInstance().requestLocate()
            }
            else -> {
            }
        }
    }

    companion object {
        private var application: Application? = null
        private var mapType: MapType? = null
        private var lastLocation: MapLocation? = null
        /**
         * Created eagerly, and getManager and getInstance return this same object.
         */
        private val instance = MapManager()
        fun getManager(): MapManager {
            return instance
        }

        fun getInstance() = instance

        fun getLastLocation(): MapLocation? {
            return lastLocation
        }

        /**
         * 获取坐标系类型
         */
        fun getCoordinateSystem(): String? {
            //未知类型
            if (getLastLocation() == null) {
                return null
            }
            // After a location is known, AMAP fixes are reported as GCJ-02 and HERE fixes as
            // WGS-84.
            return when (getMapType() ?: return "") {
                MapType.AMAP -> {
                    "GCJ-02"
                }
                MapType.HERE -> {
                    "WGS-84"
                }
            }
        }

        fun setInterval(interval: Int) {
            // interval is passed on as the maximum cache size. Any type other than AMAP, including
            // no type before init, goes to HERE.
            if (getMapType() == MapType.AMAP) {
                SFLocationManager.setMaxCacheSize(interval)
            } else {
                HereLocationManager.setMaxCacheSize(interval)
            }
        }

        fun getMapType(): MapType? {
            return mapType
        }
    }

}
