/*
 * Wraps one device report, with an optional device name and aim plus a result of any type, as a
 * log payload.
 */
package com.evrario.lib_android_uatu.model

data class DeviceReportModel<T>(
    private val device_name:String?,
    private val aim:String?,
    private val result:T
): UatuLogReportBaseExtModel() {

    fun getResult():T = result

    fun getDevice_name():String? =device_name

    fun getAim():String? = aim

    override fun toString() = "DeviceReportModel(device_name=$device_name, aim=$aim, result=$result)"
}
