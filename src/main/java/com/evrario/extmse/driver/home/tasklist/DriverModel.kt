/*
 * Holds one driver entry with its id, name and bound phone, read by Gson.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName

data class DriverModel(
    @SerializedName("driver_id")
    val driverId: String? = null,
    @SerializedName("driver_name")
    val driverName: String? = null,
    @SerializedName("bind_phone")
    val bindPhone: String? = null,
)
