package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * 收派任务数量
 */
data class CollectSendCountModel(
    @SerializedName("received_task_num") val receivedTaskNum: String?,
    @SerializedName("dispatch_task_num") val dispatchTaskNum: String?
)
