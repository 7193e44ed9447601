/*
 * Builds one log entry: the caller gives type and level, and most other defaults read config from
 * Uatu, build info, app details or live device state through the context extensions. Kotlin
 * re-evaluates these defaults for each new instance, so battery, volume, network and GPS reflect
 * the moment of construction. An optional UatuLogReportBaseExtModel attaches a device or network
 * payload. toString turns the whole entry, payload included, into JSON.
 */
package com.evrario.lib_android_uatu.model

import android.os.Build
import app.extensions.getBatteryCapacity
import app.extensions.getCarrierName
import app.extensions.getCuid
import app.extensions.getNetworkTypeName
import app.extensions.getVolume
import app.extensions.isGpsOpened
import app.extensions.wrapContext
import com.google.gson.Gson
import com.evrario.lib_android_uatu.Uatu
import com.evrario.lib_android_uatu.UatuUtils
import java.util.Calendar
import java.util.Locale

data class UatuLogModel(
    private val log_type: String?,
    private val log_level: String?,
    private val project_name: String = Uatu.config.project_name,
    private val remote_adds: String = Uatu.config.ipaddress,
    private val create_time: Long? = Calendar.getInstance(Locale.CHINA).timeInMillis,
    private val device_type: String = Build.MODEL,
    private val env_type: String = Uatu.config.envType.typeName,
    private val cuid: String = Uatu.application.wrapContext().getCuid(),
    private val os_version: String = Build.VERSION.RELEASE,
    private val app_version: String = UatuUtils.getAppVersionName(),
    private val app_name: String = UatuUtils.getAppName(),
    private val battery: Int = Uatu.application.wrapContext().getBatteryCapacity(),
    private val volume: Int = Uatu.application.wrapContext().getVolume(),
    private val network_type: String = Uatu.application.wrapContext().getNetworkTypeName(),
    private val carrier_name: String = Uatu.application.wrapContext().getCarrierName(),
    var gps_status: String? = if (Uatu.application.wrapContext().isGpsOpened()) "1" else "0",
    var loginUser: String? = null,
    private val additional_info: UatuLogReportBaseExtModel? = null
) {
    fun getAdditional_info() = additional_info
    fun getApp_name() = app_name
    fun getApp_version() = app_version
    fun getBattery() = battery
    fun getCarrier_name() = carrier_name
    fun getCreate_time() = create_time
    fun getCuid() = cuid
    fun getDevice_type() = device_type
    fun getEnv_type() = env_type
    fun getLog_level() = log_level
    fun getLog_type() = log_type
    fun getNetwork_type() = network_type
    fun getOs_version() = os_version
    fun getProject_name() = project_name
    fun getRemote_adds() = remote_adds
    fun getVolume() = volume

    /**
     * A new default Gson reads fields by reflection, so private properties are written under their
     * snake_case field names.
     */
    override fun toString() = Gson().toJson(this)
}
