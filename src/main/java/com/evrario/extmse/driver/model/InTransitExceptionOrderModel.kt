/*
 * Identifies one affected order and its sub-order by their JSON keys.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class InTransitExceptionOrderModel(
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("sub_order_id")
    val subOrderId: String
)
