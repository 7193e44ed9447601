package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 历史任务条目模型
 */
data class HistoryTaskItemModel(
        @SerializedName("date")
        var date: String?,
        @SerializedName("waybill_id")
        val waybillId: String?,
        @SerializedName("waybill_status")
        val waybillStatus: WaybillStatus?,
        @SerializedName("start_station_id")
        val startStationId: String?,
        @SerializedName("start_station_type")
        val startStationType: String?,
        @SerializedName("start_station_name")
        val startStationName: String?,
        @SerializedName("end_station_id")
        val endStationId: String?,
        @SerializedName("ehd_station_type")
        val endStationType: String?,
        @SerializedName("end_station_name")
        val endStationName: String?,
        @SerializedName("eta")
        val eta: String?,
        @SerializedName("ata")
        val ata: String?,
        @SerializedName("mission_start_time")
        val missionStartTime: String?,
        @SerializedName("misson_end_time")
        val missionEndTime: String?,
        @SerializedName("period_time")
        val periodTime: String?,
        @SerializedName("total_time")
        val totalTime: String?,
        @SerializedName("deliver_count")
        val deliverCount: String?,
        @SerializedName("is_external")
        val isExternal: Int?,
        @SerializedName("order_id_info")
        val orderIdInfo: List<OrderIdInfoItemModel>?,
        @SerializedName("cargo_info")
        var cargoInfo: CargoInfoModel? = null,
        @SerializedName(value = "is_exception")
        val isException: Int?
)
