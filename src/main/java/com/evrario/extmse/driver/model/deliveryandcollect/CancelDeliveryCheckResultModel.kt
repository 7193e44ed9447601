/*
 * Carries only the task id read from the task_id JSON key, which may be null.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class CancelDeliveryCheckResultModel(
    @SerializedName("task_id")
    val taskId: String?
)
