/*
 * Optional extra details nested inside a UatuModel event; every field defaults to null.
 */
package com.evrario.extmse.driver.model

class UatuExtraInfoModel(
    val source: String? = null,
    val line_id: List<String>? = null,
    val abnormal: String? = null,
    val waybill_id: String? = null
)
