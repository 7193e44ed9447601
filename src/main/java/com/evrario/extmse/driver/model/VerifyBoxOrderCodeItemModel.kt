/*
 * One sub-order with its boxes. showOrderCode prefers a non-empty customerOrderCode and falls back
 * to orderId, so customerOrderCode "" with orderId "A1" shows "A1".
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class VerifyBoxOrderCodeItemModel(
    @SerializedName("order_id")
    val orderId: String?,
    @SerializedName("sub_order_id")
    val subOrderId: String?,
    @SerializedName("box_list")
    val boxList: ArrayList<BoxModel>?,
    @SerializedName("customer_order_code")
    val customerOrderCode: String? = null
) {
    /**
     *  返回需要展示的订单号
     */
    val showOrderCode: String?
        get() = if (!customerOrderCode.isNullOrEmpty()) customerOrderCode else orderId
}
