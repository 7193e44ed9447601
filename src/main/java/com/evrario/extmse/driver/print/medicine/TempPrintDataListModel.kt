/*
 * Gson-mapped row of TempPrintDataModel.dataList: a record date, three sensor value strings and a
 * transfer tool.
 */
package com.evrario.extmse.driver.print.medicine

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * Each property defaults to null, so JSON keys that are absent leave the property null.
 */
data class TempPrintDataListModel(
    @SerializedName("recordDate")
    val recordDate: String? = null,
    @SerializedName("sensorValue")
    val sensorValue: String? = null,
    @SerializedName("sensorValueFirst")
    val sensorValueFirst: String? = null,
    @SerializedName("sensorValueSecond")
    val sensorValueSecond: String? = null,
    @SerializedName("transferTool")
    val transferTool: String? = null
): IModel
