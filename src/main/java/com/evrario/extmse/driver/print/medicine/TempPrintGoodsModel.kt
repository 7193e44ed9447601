/*
 * Carries a temperature print record mapped by Gson: device_code, the start_time to end_time
 * range, print_time, page, number and the a_temp, h_temp and l_temp values as raw strings, plus
 * temperatureList rows.
 */
package com.evrario.extmse.driver.print.medicine

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

data class TempPrintGoodsModel(
    @field:SerializedName("a_temp")
    val a_temp: String? = null,
    @field:SerializedName("device_code")
    val device_code: String? = null,
    @field:SerializedName("end_time")
    val end_time: String? = null,
    @field:SerializedName("h_temp")
    val h_temp: String? = null,
    @field:SerializedName("l_temp")
    val l_temp: String? = null,
    @field:SerializedName("number")
    val number: String? = null,
    @field:SerializedName("page")
    val page: String? = null,
    @field:SerializedName("print_time")
    val print_time: String? = null,
    @field:SerializedName("start_time")
    val start_time: String? = null,
    @field:SerializedName("temperatureList")
    val temperatureList: List<TempPrintGoodsTemperatureListModel>? = null
): IModel
