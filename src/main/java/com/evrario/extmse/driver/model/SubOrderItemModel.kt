/*
 * Describes one sub-order decoded from JSON, with its delivered and failed box lists.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class SubOrderItemModel(
    @SerializedName("order_id")
    val orderId: String?,
    @SerializedName("sub_order_id")
    val subOrderId: String?,
    @SerializedName("customer_order_code")
    val customerOrderCode: String?,
    @SerializedName("customer_name")
    val customerName: String?,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("success_delivery_list")
    val successDeliveryList: ArrayList<BoxModel>? = null,
    @SerializedName("fail_delivery_list")
    val failDeliveryList: ArrayList<BoxModel>? = null
    ) {
    /**
     * Uses customerOrderCode when it has text, else orderId; e.g. "" with orderId "A1" gives "A1",
     * and the result can still be null.
     */
    val showOrderCode get() = if (customerOrderCode.isNullOrEmpty()) orderId else customerOrderCode
}
