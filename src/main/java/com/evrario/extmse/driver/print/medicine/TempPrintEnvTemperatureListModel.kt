/*
 * Gson-mapped single entry of TempPrintEnvModel.temperatureList, holding an id, a time, a tool and
 * two values, all as strings.
 */
package com.evrario.extmse.driver.print.medicine

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * The defaults let a JSON object with missing keys still map, leaving those properties null.
 */
data class TempPrintEnvTemperatureListModel(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("time")
    val time: String? = null,
    @SerializedName("tool")
    val tool: String? = null,
    @SerializedName("value1")
    val value1: String? = null,
    @SerializedName("value2")
    val value2: String? = null
): IModel
