package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 映射运单信息
 */
data class WaybillModel(
    @SerializedName("waybill_id")
    val waybillId: String? = null,
    @SerializedName("waybill_status")
    val waybillStatus: WaybillStatus? = null,
    @SerializedName("sort")
    val sort: Int? = null
)
