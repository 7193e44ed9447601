/*
 * Gson-mapped list row of box and waybill codes, with a derived code to display.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class DeliveryListItemModel(
    @SerializedName(value = "box_code") var boxCode: String? = null,
    @SerializedName(value = "customer_box_code") var customerBoxCode: String? = null,
    @SerializedName(value = "sf_waybill_no") var sfWaybillNo: String? = null
) {
    /**
     * Shows customerBoxCode unless it is null or empty, in which case boxCode is returned instead.
     */
    val showBoxCode: String? get() {
        if (customerBoxCode.isNullOrEmpty()) {
            return boxCode
        }
        return customerBoxCode
    }
}
