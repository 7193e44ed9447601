/*
 * Collects the fields shared by every request: fixed client data, login identity, driver type, the
 * current location and device details, all read once when a subclass instance is built. Subclasses
 * add their own parameters, while host and headers come from the overrides at the bottom.
 */
package com.evrario.extmse.driver.base

import app.device.DeviceId
import com.here.android.mpa.common.MapEngine
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.DeviceInfo
import com.evrario.network2.params.AbsRequestParams
import com.evrario.network2.params.HeaderSource
import com.evrario.pass.ui.PassManager

abstract class BaseRequestData : AbsRequestParams() {
    val os = "android"
    /**
     * Read at construction, so a request object keeps the values that were in force when it was
     * created.
     */
    val USS = PassManager.getLoginPhone()
    val STOKEN = PassManager.getUserUid()
    val DRIVER_TYPE = DriverSession.getDriverType()
    var lat: String? = null
    var lng: String? = null
    var horaccuracy: String? = null
    var speed: String? = null
    var lt: String? = null
    var city_name: String? = null
    var direction: String? = null
    var coordinate_type: String? = null
    val osv: String
    val version: String
    val model: String
    val cuid: String

    init {
        // With a HERE map whose engine is not yet initialized, no location is read and every
        // location field stays null.
        val location = if (MapManager.getMapType() == MapType.HERE && !MapEngine.isInitialized()) {
            null
        } else {
            MapManager.getInstance().getCurrentLocation()
        }
        if (location != null) {
            lat = location.getLatitude().toString()
            lng = location.getLongitude().toString()
            horaccuracy = location.getAccuracy().toString()
            // The speed is divided by 3.6 and the time by 1000, so a speed of 36 becomes 10.0 and
            // a time of 5000 becomes 5.
            speed = location.getSpeed()?.let { it / 3.6f }.toString()
            lt = location.getTime()?.let { it / 1000 }.toString()
            city_name = location.getCity()
            direction = location.getBearingText()
        } else {
            lat = null
            lng = null
            horaccuracy = null
            speed = null
            lt = null
            city_name = null
            direction = null
            coordinate_type = null
        }
        // Set whether or not a location was found.
        coordinate_type = MapManager.getCoordinateSystem()
        val deviceInfo = DeviceInfo.getInstance(SfApplication.instance)
        osv = deviceInfo.systemVersion
        version = deviceInfo.versionName
        model = deviceInfo.model
        cuid = DeviceId.getCUID(SfApplication.instance)
    }


    override fun getHost() = "https://driver-app.example"

    override fun getHeaders() = HeaderSource()
}
