/*
 * Holds one order's load details and delivery list, and works out which code to display.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class LoadInfoModel(
    @SerializedName("order_id")
    var orderId: String? = null,
    @SerializedName("customer_order_code")
    var customerOrderCode: String? = null,
    @SerializedName("delivery_list")
    var deliveryList: ArrayList<DeliveryListItemModel>? = null

) {
    /**
     * Prefers customerOrderCode and falls back to orderId when it is null or empty. For example,
     * "" and "A1" give "A1".
     */
    val showOrderCode: String? get() {
        return if (customerOrderCode.isNullOrEmpty()) {
            orderId
        } else {
            customerOrderCode
        }
    }
}
