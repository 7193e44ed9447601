/*
 * Paged pack record reply: total, page and perpage counters alongside the list of record entries.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.google.gson.annotations.SerializedName

data class PackRecordModel(
    @SerializedName("total")
    val total: Int?,
    @SerializedName("page")
    val page: Int?,
    @SerializedName("perpage")
    val perpage: Int?,
    @SerializedName("list")
    val list: List<PackRecordInfoModel>?
)
