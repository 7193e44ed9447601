/*
 * Gson-mapped, Serializable payload of a message extension, carrying waybill and task ids and
 * statuses; two helpers turn its integer flags into booleans.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

 data class NewMsgExtExtra (
            @SerializedName("waybill_id")
            val waybillId: String? = null,
            @SerializedName("waybill_status")
            val waybillStatus: WaybillStatus? = null,
            @SerializedName("task_id")
            val taskId: String? = null,
            @SerializedName("task_status")
            val taskStatus: NewMsgExtExtraTaskStatus? = null,
            @SerializedName("task_type")
            val taskType: Int? = null,
            @SerializedName("is_return")
            val isReturn: Int? = null) : Serializable {
    /**
     * True only when taskType is exactly 1; a null taskType or any other value such as 2 gives
     * false.
     */
    fun isCollectTask(): Boolean {
        return taskType == 1
    }

    /**
     * True only when isReturn equals 1, so a missing is_return key, which leaves the field null,
     * reads as false.
     */
    fun isReturnReceipt(): Boolean {
        return isReturn == 1
    }
}
