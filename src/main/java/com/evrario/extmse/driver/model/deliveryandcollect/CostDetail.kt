/*
 * Keeps settlement flags and money from JSON as strings; getters derive booleans by matching the
 * flag "1" or parsing the COD amount.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * 开单数据结构
 */
data class CostDetail(
        //是否已经结清 1 结清
        @SerializedName("already_settlement") val alreadySettlement: String?,
        //是否可以算费  1 可算费
        @SerializedName("transport_amount_compute_complete") val transportAmountComputeComplete: String?,
        @SerializedName("transport_amount") val transportAmount: String?,
        @SerializedName("cod_money") val codMoney: String?,
        @SerializedName("total_money") val totalMoney: String?
) {
    val isAlreadySettlement: Boolean
        get() = alreadySettlement == "1"

    val isCostEffective: Boolean
        get() = transportAmountComputeComplete == "1"

    val isCODEffective: Boolean
        get() {
            try {
                // Null codMoney counts as "0"; only amounts above 0.01 count, so "0.01" gives
                // false, and unparseable text is caught and also gives false.
                return (codMoney ?: "0").toDouble() > 0.01
            } catch (e: NumberFormatException) {
            }
            return false
        }
}
