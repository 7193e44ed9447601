/*
 * One temperatureList row: three string columns, value1 to value3, mapped by Gson.
 */
package com.evrario.extmse.driver.print.medicine

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * Mutable vars let rows be edited after parsing.
 */
data class TempPrintGoodsTemperatureListModel(
    @field:SerializedName("value1") var value1: String? = null,
    @field:SerializedName("value2") var value2: String? = null,
    @field:SerializedName("value3") var value3: String? = null
) : IModel
