package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * 派收任务统计
 */
data class StatisticCountModel(
        @SerializedName("waiting_task")
        val waitingTask: String?,
        @SerializedName("already_task")
        val alreadyTask: String?,
        @SerializedName("error_task")
        val errorTask: String?,
        @SerializedName("waiting_load_task")
        val waitingLoadTask: String?,
        @SerializedName("already_load_task")
        val alreadyLoadTask: String?,
        @SerializedName("to_be_pay")
        val toBeBay: String?
)
