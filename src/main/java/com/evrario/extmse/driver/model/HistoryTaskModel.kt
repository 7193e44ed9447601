/*
 * Gson-mapped history response holding optional statistic counts, a required cargo total and an
 * optional list of task entries.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class HistoryTaskModel(
    @SerializedName("statistic_count")
    val statisticCount: HistoryStatisticCountModel?,
    @SerializedName("total_cargo_info")
    val totalCargoInfo: HistoryTotalCargoInfoModel,
    @SerializedName("task_list")
    val taskList: List<HistoryTaskListModel>?
)
