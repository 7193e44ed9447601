/*
 * Gson-mapped detail of one waybill task: period, total distance and total time as strings, plus
 * the station list, which has no default and may be null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class WorkScheduleDetailTaskModel(
    @SerializedName("waybill_id")
    val  waybill_id :String?= "",
    @SerializedName("period_time")
    val periodTime: String? = "",
    @SerializedName("total_distance") val totalDistance: String? = "",
    @SerializedName("total_time") val totalTime: String? = "",
    @SerializedName("station_list")
    val cityStations: List<CityStationItem>?
)
