/*
 * Pairs the supplier entry with the list of BindFTBModel waybills offered for redistribution.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName

data class RedistributeTaskModel(
    @SerializedName("supplier_info")
    val supplierInfo: TaskListEntry? = null,
    @SerializedName("list")
    val list: ArrayList<BindFTBModel>? = null
)
