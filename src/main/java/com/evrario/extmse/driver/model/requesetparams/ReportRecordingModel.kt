package com.evrario.extmse.driver.model.requesetparams

/**
 * One location report of a waybill from /driver/uploadrecord; time is in epoch seconds.
 */
data class ReportRecordingModel(val name: String? = null, val address: String? = null, val time: String? = null)
