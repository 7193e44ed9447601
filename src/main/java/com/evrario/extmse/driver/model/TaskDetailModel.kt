/*
 * Gson-mapped detail of one waybill task: route totals and ETAs as strings, stations, exception
 * records, an external flag and cargo info.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * Only the last three fields have defaults; isExternal and cargoInfo are var, so they can be
 * changed after parsing.
 */
data class TaskDetailModel(
    @SerializedName("waybill_id") val waybillId: String?,
    @SerializedName("total_time") val totalTime: String?,
    @SerializedName("total_distance") val totalDistance: String?,
    @SerializedName("period_time") val periodTime: String?,
    @SerializedName("first_station_eta") val firstStationEta: String?,
    @SerializedName("last_station_eta") val lastStationEta: String?,
    @SerializedName("station_list") val stationList: List<CityStationItem>?,
    @SerializedName("exception_info") val exceptionInfo: List<TaskDetailExceptionModel>? = null,
    //是否配外协
    @SerializedName("is_external") var isExternal: Int? = null,
    //货物信息模型
    @SerializedName("cargo_info") var cargoInfo: CargoInfoModel? = null
)
