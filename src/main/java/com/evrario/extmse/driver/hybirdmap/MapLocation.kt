/*
 * Wraps one location fix from either a HERE GeoPosition or an SFLocation, which carries an
 * AMapLocation. The constructor used decides mapType. Each getter branches on mapType and reads
 * from the matching source, so a missing source gives null for most values. The city is the
 * exception for HERE: it comes from the HereLocationManager singleton, not from the wrapped
 * position.
 */
package com.evrario.extmse.driver.hybirdmap

import com.amap.api.location.AMapLocation
import com.here.android.mpa.common.GeoPosition
import com.solrodor.mapsdk.location.SFLocation
import com.evrario.extmse.driver.heremap.HereLocationManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

class MapLocation {
    /**
     * Set only by the constructors: HERE for a GeoPosition, AMAP for an SFLocation.
     */
    private val mapType: MapType


    private val herePosition: GeoPosition?

    constructor(herePosition: GeoPosition?) {
        mapType = MapType.HERE
        this.herePosition = herePosition
        sfLocation = null
        aMapLocation = null
    }

    val sfLocation: SFLocation?
    private val aMapLocation: AMapLocation?


    constructor(sfLocation: SFLocation?) {
        mapType = MapType.AMAP
        herePosition = null
        this.sfLocation = sfLocation
        // This is null when sfLocation is null, and then every AMAP getter returns null.
        aMapLocation = sfLocation?.aMapLocation
    }


    /**
     * Each instance has its own formatter, and it uses the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    private fun formatTime(time: Long): String {
        return dateFormat.format(Date(time))
    }

    /**
     * 位置城市
     */
    fun getCity(): String? {
        return if (mapType == MapType.AMAP) {
            aMapLocation?.city
        } else {
            // For HERE, the city is the manager's current city, which may differ from the city of
            // this fix.
            HereLocationManager.getInstance().city
        }
    }

    /**
     * 方向
     */
    fun getBearingText(): String {
        return if (mapType == MapType.AMAP) {
            // When the source or its value is missing, this returns the text "null", not a null
            // value.
            aMapLocation?.bearing.toString()
        } else {
            herePosition?.heading.toString()
        }
    }

    /**
     * 位置信息事件
     */
    fun getGeoPosition(): GeoPosition? {
        return herePosition
    }


    /**
     * 纬度
     */
    fun getLatitude(): Double? {
        return if (mapType == MapType.AMAP) {
            aMapLocation?.latitude
        } else {
            herePosition?.coordinate?.latitude
        }
    }

    /**
     * 经度
     */
    fun getLongitude(): Double? {
        return if (mapType == MapType.AMAP) {
            aMapLocation?.longitude
        } else {
            herePosition?.coordinate?.longitude
        }
    }

    /**
     * 获取定位精度
     */
    fun getAccuracy(): Float? {
        return if (mapType == MapType.AMAP) {
            aMapLocation?.accuracy
        } else {
            // A missing accuracy counts as 0 and the smaller of the two is used. For example, 5
            // and 8 give 5, and no position gives 0 rather than null.
            val latitudeAccuracy = herePosition?.latitudeAccuracy ?: 0f
            val longitudeAccuracy = herePosition?.longitudeAccuracy ?: 0f
            min(latitudeAccuracy, longitudeAccuracy)
        }
    }

    /**
     * 获取速度
     */
    fun getSpeed(): Float? {
        return if (mapType == MapType.AMAP) {
            aMapLocation?.speed
        } else {
            herePosition?.speed?.toFloat()
        }
    }

    /**
     * 获取定位时间
     */
    fun getTime(): Long? {
        return if (mapType == MapType.AMAP) {
            aMapLocation?.time
        } else {
            herePosition?.timestamp?.time
        }
    }

    fun getTimeText(): String {
        // A missing time is formatted as time 0, the epoch, in the device time zone.
        return formatTime(getTime() ?: 0)
    }

}
