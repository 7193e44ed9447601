package com.evrario.extmse.driver.model.requesetparams

/**
 * One waybill and the stop (its sort) a load/unload or delivery call is about; lists of these go
 * to the server as JSON (waybill_info).
 */
data class WaybillInfoParams(val waybill_id: String, val waybill_sort: String)
