/*
 * Holds task counts mapped by Gson from the serialized names; TaskListFragment puts the first two
 * in its tab labels and shows null as 0.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName

data class TaskStatisticModel(
    // 进行中任务数量
    @SerializedName("running_task") val runningTaskCount: Int? = null,
    // 待扫码任务数量
    @SerializedName("tobe_scanned") val toScanTaskCount: Int? = null,
    // 已选网点数量
    @SerializedName("chosen_station_num") val chosenStationNum: Int? = null
)
