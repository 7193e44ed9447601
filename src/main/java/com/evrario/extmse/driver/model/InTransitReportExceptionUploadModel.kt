/*
 * Gson-mapped upload payload that pairs a waybill id and an exception address with the nested
 * exception details under exception_info.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class InTransitReportExceptionUploadModel(
    @SerializedName("waybill_id")
    val wayBillId: String,
    @SerializedName("upload_exception_address")
    val exceptionAddress: String,
    @SerializedName("exception_info")
    val exceptionInfo: InTransitExceptionModel
)
