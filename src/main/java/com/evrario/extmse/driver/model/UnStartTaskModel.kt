package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

// 运输任务
data class UnStartTaskModel (
    @SerializedName("line_sort")
    var lineSorts: SortModel? = null,
    @SerializedName("statistics")
    var static: Statistics? = null  //统计信息
)
