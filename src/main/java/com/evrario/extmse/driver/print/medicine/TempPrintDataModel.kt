/*
 * Gson-mapped temperature printout with waybill and device codes, start, end and print times,
 * average, highest and lowest temperatures, paging fields and reading rows, all nullable.
 */
package com.evrario.extmse.driver.print.medicine

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * Only pageTotal is numeric, while pageNumStart is a string like the temperatures and times.
 * dataList nests TempPrintDataListModel rows in a list of lists.
 */
data class TempPrintDataModel(
    @SerializedName("averageTemperature")
    val averageTemperature: String? = null,
    @SerializedName("dataDimension")
    val dataDimension: String? = null,
    @SerializedName("dataList")
    val dataList: List<List<TempPrintDataListModel>>? = null,
    @SerializedName("deviceCode")
    val deviceCode: String? = null,
    @SerializedName("endTime")
    val endTime: String? = null,
    @SerializedName("highestTemperature")
    val highestTemperature: String? = null,
    @SerializedName("lowestTemperature")
    val lowestTemperature: String? = null,
    @SerializedName("pageTotal")
    val pageTotal: Int? = null,
    @SerializedName("printTime")
    val printTime: String? = null,
    @SerializedName("startTime")
    val startTime: String? = null,
    @SerializedName("waybillNo")
    val waybillNo: String? = null,
    @SerializedName("pageNumStart")
    val pageNumStart: String? = null
): IModel
