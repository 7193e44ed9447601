/*
 * Gson-mapped waybill number and its type, either of which may be null.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class SfOrder(
    @SerializedName("sf_waybill_no")
    val sfWaybillNo: String?,
    @SerializedName("type")
    val type: WayBillNoType?
)
