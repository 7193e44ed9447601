package com.evrario.extmse.driver.model.requesetparams

/**
 * One waybill stop handed to the handover screens as JSON (waybill id and stop sort).
 */
data class WaybillInfoParams(val waybill_id: String, val waybill_sort: String, val address_code: String = "")
