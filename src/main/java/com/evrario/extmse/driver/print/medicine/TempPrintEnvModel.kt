/*
 * Gson-mapped temperature printout keyed in snake_case, with a_temp, h_temp and l_temp, start, end
 * and print times, number, page and a list of TempPrintEnvTemperatureListModel readings.
 */
package com.evrario.extmse.driver.print.medicine

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * temperatureList may be null and may also hold null entries, so each element needs its own null
 * check.
 */
data class TempPrintEnvModel(
    @SerializedName("a_temp")
    val a_temp: String? = null,
    @SerializedName("end_time")
    val end_time: String? = null,
    @SerializedName("h_temp")
    val h_temp: String? = null,
    @SerializedName("l_temp")
    val l_temp: String? = null,
    @SerializedName("number")
    val number: String? = null,
    @SerializedName("page")
    val page: String? = null,
    @SerializedName("print_time")
    val print_time: String? = null,
    @SerializedName("start_time")
    val start_time: String? = null,
    @SerializedName("temperatureList")
    val temperatureList: List<TempPrintEnvTemperatureListModel?>? = null
): IModel
