/*
 * Holds one waybill's trip from a start station to an end station, filled by Gson from the JSON
 * keys named in each SerializedName. Every field is nullable with a null default, so a key missing
 * from the JSON leaves its field null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * Besides the station ids, names and addresses, it carries the order ids, an eta as a Long and two
 * Int sort fields, none of them range-checked here.
 */
data class BatchTaskStationModel(
    @SerializedName("waybill_id")
    val waybillId: String? = null,
    @SerializedName("waybill_status")
    val waybillStatus: WaybillStatus? = null, //运单状态
    @SerializedName("start_station_id")
    val startStationId: String? = null,

    @SerializedName("start_station_name")
    val startStationName: String? = null,

    @SerializedName("start_station_address")
    val startStationAddress: String? = null,

    @SerializedName("end_station_address")
    val endStationAddress: String? = null,
    @SerializedName("end_station_id")
    val endStationId: String? = null,

    @SerializedName("end_station_name")
    val endStationName: String? = null,

    @SerializedName("order_id_info")
    val orderIdInfo: List<OrderIdInfoItemModel>? = null,

    @SerializedName("eta")
    val estimatedArriveTime: Long? = null,

    @SerializedName("sort_count")
    val sortCount: Int? = null,//取件、送件运单是几。

    @SerializedName("sort_no")
    val sortNo: Int? = null//排序序号
)
