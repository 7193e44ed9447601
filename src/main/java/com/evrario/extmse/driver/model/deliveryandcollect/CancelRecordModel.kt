/*
 * Holds one cancellation record read by Gson from task_id, supplier_order_id and cancel_time;
 * every field is a plain string that defaults to null.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class CancelRecordModel(
    @SerializedName("task_id")
    val taskId: String? = null,
    @SerializedName("supplier_order_id")
    val supplierOrderId: String? = null,
    @SerializedName("cancel_time")
    val cancelTime: String? = null
)
