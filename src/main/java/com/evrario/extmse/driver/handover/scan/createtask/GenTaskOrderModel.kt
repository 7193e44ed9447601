/*
 * Gson-mapped sub-order: its id and the box codes it holds, both nullable with null defaults.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import com.google.gson.annotations.SerializedName

data class GenTaskOrderModel(
    @SerializedName("sub_order_id")
    val subOrderId: String? = null,
    @SerializedName("box_codes")
    val boxCodes: MutableList<String>? = null
)
