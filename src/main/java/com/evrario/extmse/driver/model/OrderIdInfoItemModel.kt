/*
 * Holds an order's identifiers with a simpler display code than OrderIdInfo.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class OrderIdInfoItemModel(
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("customer_order_code")
    val customerOrderCode: String? = null,
    @SerializedName("sf_waybill_no")
    val sfWaybillNo: String? = null
) {
    /**
     * There is no "-" fallback here: if both codes are missing, the result is orderId, which can
     * be null or empty.
     */
    val showOrderCode get() = customerOrderCode.orEmpty().ifEmpty { orderId }
}
