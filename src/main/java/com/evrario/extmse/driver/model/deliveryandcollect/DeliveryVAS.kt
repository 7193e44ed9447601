/*
 * One value-added service entry from JSON: a code and its amount, with the amount kept as a
 * string.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class DeliveryVAS(
    @SerializedName("code")
    val code: String?,
    @SerializedName("amount")
    val amount: String?
)
