/*
 * One task row for batch position upload, with its ids and start and end stations read from
 * snake_case JSON keys by Gson.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class BatchUploadPositionListItemModel(
        @SerializedName("task_id")
        val taskId: String?,
        @SerializedName("waybill_id")
        val waybillId: String?,
        @SerializedName("sf_waybill_no")
        val sfWaybillId: String?,
        @SerializedName("start_station")
        val startStation: String?,
        @SerializedName("end_station")
        val endStation: String?,
        var isSelect: Boolean = false)
