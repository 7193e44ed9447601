/*
 * Carries the task total count, kept as a nullable string.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class Statistics(
    @SerializedName("task_total_count")
    var taskTotalCount:String?=null
)
