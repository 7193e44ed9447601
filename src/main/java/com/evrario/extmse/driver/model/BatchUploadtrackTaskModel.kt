/*
 * Maps one entry of waybill_list to its status, order ids, and the id, type, name and address of
 * its start and end stations, using Gson key names.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * Only orderIdInfo has a default, so Kotlin callers must pass every other argument, even as null;
 * sort_num is read as the String stationCount.
 */
data class BatchUploadtrackTaskModel(
        @SerializedName("waybill_id")
        val waybillId: String?,

        @SerializedName("sort_num")
        val stationCount: String?,

        @SerializedName("waybill_status")
        val waybillstatus: WaybillStatus?,

        @SerializedName("start_station_id")
        val startStationId: String?,

        @SerializedName("start_station_type")
        val startStationType: String?,

        @SerializedName("start_station_name")
        val startStationName: String?,

        @SerializedName("start_station_address")
        val startStationAddress: String?,

        @SerializedName("end_station_id")
        val endStationId: String?,

        @SerializedName("end_station_type")
        val endStationType: String?,

        @SerializedName("end_station_name")
        val endStationName: String?,

        @SerializedName("end_station_address")
        val endStationAddress: String?,

        @SerializedName("order_id_info")
        val orderIdInfo: List<OrderIdInfoItemModel>? = null
) {
    /**
     * Being outside the constructor, isSelected is ignored by equals, hashCode and toString, and a
     * copy() resets it to false.
     */
    var isSelected: Boolean = false
}
