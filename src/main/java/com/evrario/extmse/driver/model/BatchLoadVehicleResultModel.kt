/*
 * Holds the error task list, as strings, returned for a batch vehicle load.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class BatchLoadVehicleResultModel(
    @SerializedName("error_task_list")
    val errorTaskList:ArrayList<String>?
)
