/*
 * Holds one running order's waybill id plus its start and end stations' names and addresses,
 * mapped by Gson to snake_case JSON keys.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so an instance can be built with no arguments.
 */
data class RunningOrderModel(
        @SerializedName("waybill_id")
        val waybillId: String? = null,
        @SerializedName("start_station_name")
        val startStationName: String? = null,
        @SerializedName("start_station_address")
        val startStationAddress: String? = null,
        @SerializedName("end_station_name")
        val endStationName: String? = null,
        @SerializedName("end_station_address")
        val endStationAddress: String? = null
)
