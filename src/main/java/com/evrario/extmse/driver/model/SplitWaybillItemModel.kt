/*
 * Pairs a waybill id with its eta string, both nullable and parsed from JSON.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class SplitWaybillItemModel(
    @SerializedName("waybill_id")
    val waybillId: String?,
    @SerializedName("eta")
    val eta: String?
)
