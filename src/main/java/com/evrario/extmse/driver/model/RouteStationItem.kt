/*
 * One station's timing entry on a line, parsed by Gson, holding the scheduled arrival time and
 * timestamp plus ETA, ETD, ATA and ATD, all as strings.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave an empty string rather than null, and comparing values needs parsing first,
 * since as text lineSort "10" orders before "2".
 */
data class RouteStationItem(
    @SerializedName("station_name")
    val stationName: String = "",
    @SerializedName("arrive_time")
    val arriveTime: String = "",
    @SerializedName("arrive_timestamp")
    val arriveTimeStamp: String = "",
    @SerializedName("sort")
    val lineSort: String = "",
    @SerializedName("line_code")
    val lineCode: String = "",
    @SerializedName("eta")
    val eta: String = "",
    @SerializedName("etd")
    val etd: String = "",
    @SerializedName("ata")
    val ata: String = "",
    @SerializedName("atd")
    val atd: String = ""
)
