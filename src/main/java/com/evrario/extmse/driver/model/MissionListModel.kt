package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * One running task of the task list (/driver/tasklist): its stops, status and cargo. Flags
 * marked "1" are strings, is_external and is_exception are numbers; etas are in seconds.
 */
data class MissionListModel(
    @SerializedName("waybill_id") val waybillid: String? = null,
    @SerializedName("waybill_status") val waybillStatus: WaybillStatus? = null,
    @SerializedName("current_station_flag") val currentStationFlag: String? = null,
    @SerializedName("start_station_flag") val startStationFlag: String? = null,
    @SerializedName("end_station_flag") val endStationFlag: String? = null,
    @SerializedName("sort_count") val sortCount: String? = null,
    @SerializedName("sort_no") val sortNo: String? = null,
    @SerializedName("is_split") val isSplit: String? = null,
    @SerializedName("start_station_name") val startStationName: String? = null,
    @SerializedName("start_station_eta") val startStationEta: String? = null,
    @SerializedName("end_station_name") val endStationName: String? = null,
    @SerializedName("station_name") val stationName: String? = null,
    @SerializedName("eta") val eta: String? = null,
    @SerializedName("is_external") val isExternal: Int? = null,
    @SerializedName("is_exception") val isException: Int? = null,
    @SerializedName("order_id_info") val orderIdInfo: ArrayList<OrderIdInfo>? = null,
    @SerializedName("cargo_info") val cargoInfo: CargoInfoModel? = null,
    @SerializedName("is_upload_position") val isUploadPosition: String? = null,
    @SerializedName("is_handover_enable") val isHandoverEnable: Boolean = false
)
