/*
 * Pairs a waybill id with its server message from a batch delivery.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class BatchDeliveryResultModel(
    @SerializedName("waybill_id")val waybillId:String?,
    @SerializedName("message")val message:String?
)
