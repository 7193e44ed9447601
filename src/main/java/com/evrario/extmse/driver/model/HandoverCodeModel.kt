/*
 * Gson-mapped waybill record that pairs start and end station details with a qrcode string. Every
 * field is nullable and defaults to null, so absent JSON keys leave nulls.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class HandoverCodeModel(
        @SerializedName("waybill_id")
        val waybillId: String? = null,
        @SerializedName("start_station_address")
        val startStationAddress: String? = null,
        @SerializedName("start_station_name")
        val startStationName: String? = null,
        @SerializedName("end_station_address")
        val endStationAddress: String? = null,
        @SerializedName("end_station_name")
        val endStationName: String? = null,
        @SerializedName("qrcode")
        val qrcode: String? = null
)
