/*
 * Holds total weight and volume for a delivery as nullable strings mapped from JSON keys.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class DeliveryCommodities(
    @SerializedName("total_weight")
    val total_weight: String?,
    @SerializedName("total_volume")
    val total_volume: String?
)
