/*
 * Per-waybill entry inside a pack record, holding the waybill id and the temperature gauge and box
 * values as nullable strings.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.google.gson.annotations.SerializedName

data class PackRecordTaskModel(
    @SerializedName("sf_waybill_id")
    val sfWaybillId: String?,
    @SerializedName("temperature_gauge")
    val temperatureGauge: String?,
    @SerializedName("temperature_box")
    val temperatureBox: String?,
    @SerializedName("is_parent")
    val isParent: String?
) {

    /**
     * Only the exact string "1" counts as a parent; null, "0" or any other value gives false.
     */
    fun isParentOrder(): Boolean = isParent == "1"
}
