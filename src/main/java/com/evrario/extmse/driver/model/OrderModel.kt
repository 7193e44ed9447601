/*
 * An order entry parsed by Gson, with a mutable isRelateChosen flag that holds selection state;
 * the display code prefers the customer order code over the order id.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class OrderModel(
        @SerializedName("order_id")
        val order_id: String?, //订单号
        @SerializedName("sub_order_id")
        val sub_order_id: String?,
        var isRelateChosen: Boolean = false,
        @SerializedName("customer_order_code")
        val customer_order_code: String? //客户订单号
) {
        val defaultOrderCode: String? get() {
                return if (this.customer_order_code.isNullOrEmpty()) {
                        this.order_id
                } else this.customer_order_code
        }

        /**
         * Returns defaultOrderCode unchanged.
         */
        val showOrderCode: String? get() {
                return this.defaultOrderCode
        }
}
