/*
 * Gson-mapped task search hit; isReturnBackWaybill is true only for the exact string "1", so null
 * or any other value reads false.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class CollectSendSearchTaskModel(
    @SerializedName("task_id")
    val taskId: String?,
    @SerializedName("is_return")
    val isReturn: String?
) {
    //    0：非退货运单，1：退货运单
    val isReturnBackWaybill: Boolean
        get() = if (isReturn == "1") {
            true
        } else {
            false
        }
}
