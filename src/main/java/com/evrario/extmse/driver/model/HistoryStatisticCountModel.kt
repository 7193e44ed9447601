package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 数据统计汇总数量模型
 */
data class HistoryStatisticCountModel(
    @SerializedName("all_count")
    val allCount: String?,
    @SerializedName("complete_count")
    val completeCount: String?,
    @SerializedName("cancel_count")
    val cancelCount: String?
)
