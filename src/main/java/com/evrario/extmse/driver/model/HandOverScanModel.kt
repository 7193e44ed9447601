/*
 * Gson-mapped record of one scanned waybill with its start and end stations. isCommitFailed has no
 * serialized name, so Gson maps it by its field name, and it stays mutable so it can be set after
 * parsing.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class HandOverScanModel(
    @SerializedName("waybill_id")
    val waybillId: String? = null,
    @SerializedName("show_waybill_code")
    val showWaybillCode: String? = null,
    @SerializedName("is_external")
    val isExternal: String? = null,
    @SerializedName("start_station_address")
    val startStationAddress: String? = null,
    @SerializedName("start_station_name")
    val startStationName: String? = null,
    @SerializedName("end_station_address")
    val endStationAddress: String? = null,
    @SerializedName("end_station_name")
    val endStationName: String? = null,
    var isCommitFailed: Boolean = false
) {
    /**
     * 是否是外部车
     */
    val isExternalWaybill: Boolean get() {
        // Only the exact string "1" counts as external; null, "0" and any other value give false.
        return isExternal == "1"
    }
}
