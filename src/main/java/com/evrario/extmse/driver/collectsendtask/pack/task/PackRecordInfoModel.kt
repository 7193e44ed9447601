/*
 * One pack record entry: its completion time plus the waybill tasks listed under sub_list.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.google.gson.annotations.SerializedName

data class PackRecordInfoModel(
    @SerializedName("complete_time")
    val completeTime: String?,
    @SerializedName("sub_list")
    val subList: ArrayList<PackRecordTaskModel>?
)
