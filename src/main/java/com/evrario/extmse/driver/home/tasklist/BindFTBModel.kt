/*
 * Holds one waybill row with its start and end stations and order id entries, as read by Gson.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.model.OrderIdInfoItemModel

data class BindFTBModel(
    @SerializedName("waybill_id")
    val waybillId: String? = null,
    @SerializedName("start_station_name")
    val startStationName: String? = null,
    @SerializedName("end_station_name")
    val endStationName: String? = null,
    @SerializedName("order_id_info")
    val orderIdInfo: ArrayList<OrderIdInfoItemModel>? = null,
    @SerializedName("is_external")
    private val isExternal: String? = null,
    var choose: Boolean? = false
) {
    /**
     * Only the exact string "1" counts as external, so null or any other value gives false.
     */
    fun isExternalWaybill(): Boolean = isExternal == "1"
}
