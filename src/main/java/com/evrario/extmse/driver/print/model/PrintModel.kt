/*
 * Builds a print request for Gson, defaulting commandType to "1", templateVersion to "1.0.0" and
 * commonDataBean to an empty block, while other fields stay null unless given.
 */
package com.evrario.extmse.driver.print.model

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * The star projection lets templateDatas mix any PrintTemplateDatasModel payload types.
 */
data class PrintModel(
    @SerializedName("commandType")
    val commandType: String? = "1",
    @SerializedName("commonDataBean")
    val commonDataBean: PrintCommonDataBeanModel? = PrintCommonDataBeanModel(),
    @SerializedName("encryptFlag")
    val encryptFlag: String? = null,
    @SerializedName("printerType")
    val printerType: String? = null,
    @SerializedName("templateDatas")
    val templateDatas: List<PrintTemplateDatasModel<*>>? = null,
    @SerializedName("templateVersion")
    val templateVersion: String? = "1.0.0"
): IModel {
    // Fixed credentials sent with every print request; not part of equals/hashCode/copy
    val appKey: String = "YOUR_APP_KEY"
    val sysCode: String = "YOUR_SYS_CODE"
}
