/*
 * Gson-mapped waybill number, type and print count, plus a mutable isSelected flag defaulting to
 * false.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class SfPrintOrder(
    @SerializedName("sf_waybill_no")
    val sfWaybillNo: String?,
    @SerializedName("type")
    val type: WayBillNoType?,
    @SerializedName("print_times")
    val printTimes: String?,

    var isSelected: Boolean = false
)
