/*
 * Holds the commonDataBean block of a print request as four nullable Gson-mapped strings.
 */
package com.evrario.extmse.driver.print.model

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * PrintModel uses this empty, all-null instance as its default.
 */
data class PrintCommonDataBeanModel(
    @SerializedName("aoiTypeCode")
    val aoiTypeCode: String? = null,
    @SerializedName("destCityCode")
    val destCityCode: String? = null,
    @SerializedName("monthlyCount")
    val monthlyCount: String? = null,
    @SerializedName("orderClientCode")
    val orderClientCode: String? = null
): IModel
