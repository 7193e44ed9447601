/*
 * Holds an order's identifiers and picks one of them as the code to display.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class OrderIdInfo(
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("customer_order_code")
    val customerOrderCode: String? = null,
    @SerializedName("sf_waybill_no")
    val sfWaybillNo: String? = null
) {
    val showOrderCode: String? get() {
        return if (customerOrderCode.isNullOrEmpty() && orderId.isNullOrEmpty()) {
            "-"
        } else {
            // The customer code wins; if it is empty, orderId is used. Example: customer code null
            // and orderId "A1" gives "A1".
            customerOrderCode.orEmpty().ifEmpty { orderId }
        }
    }
}
