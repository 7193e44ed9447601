/*
 * Gson-mapped station entry with id, name and address, each nullable so a missing value reads as
 * null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class InTransitExceptionStationModel(
    @SerializedName("station_id")
    val stationId: String?,
    @SerializedName("station_name")
    val stationName: String?,
    @SerializedName("station_address")
    val stationAddress: String?
)
