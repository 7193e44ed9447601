/*
 * Holds the running-task reply from the task list request: statistic counts, two string flags for
 * batch actions, and the list of missions.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.model.MissionListModel

data class DoingTaskModel(
    @SerializedName("statistic_count")
    val statistic: TaskStatisticModel? = null,
    @SerializedName("is_batch_upload_position")
    val isBatchUploadPosition: String? = null,
    @SerializedName("is_batch_redistribute")
    val isBatchRedistribute: String? = null,
    @SerializedName("list")
    val list: List<MissionListModel>? = null
)
