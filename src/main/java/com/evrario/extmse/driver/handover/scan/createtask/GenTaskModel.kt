/*
 * Gson-mapped task payload: a line id plus its sub-orders, all nullable, defaulting to null.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import com.google.gson.annotations.SerializedName

data class GenTaskModel(
    @SerializedName("line_id")
    val lineId: String? = null,
    @SerializedName("sub_orders")
    val subOrders: MutableList<GenTaskOrderModel>? = null
)
