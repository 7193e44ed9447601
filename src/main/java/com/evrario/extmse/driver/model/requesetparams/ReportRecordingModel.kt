package com.evrario.extmse.driver.model.requesetparams

import com.google.gson.annotations.SerializedName

/**
 * A position report of a waybill (/driver/uploadrecord); time is in seconds.
 */
data class ReportRecordingModel(
    @SerializedName("name") var name: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("time") var time: String? = null
)
