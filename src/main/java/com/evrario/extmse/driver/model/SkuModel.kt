/*
 * Holds one SKU entry of a waybill, parsed by Gson from snake_case JSON keys; every field is a
 * nullable string defaulting to null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * skuInputNum and skuConfirmNum have no SerializedName and are var, unlike the read-only JSON
 * fields.
 */
data class SkuModel(
    @SerializedName("sku_id")
    val skuId: String? = null,
    @SerializedName("sku_num")
    val skuNum: String? = null,
    @SerializedName("sku_name")
    val skuName: String? = null,
    @SerializedName("sku_code")
    val skuCode: String? = null,
    @SerializedName("waybill_id")
    val waybillId: String? = null,
    @SerializedName("suborder_id")
    val suborderId: String? = null,
    @SerializedName("waybill_sort")
    val waybillSort: String? = null,
    var skuInputNum: String? = null,
    var skuConfirmNum: String? = null
)
