/*
 * Carries an order number with its parent number and sub numbers, Gson-mapped from snake_case
 * keys; all fields are mutable and nullable.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class SFOrderNumberModel(
        @SerializedName("order_num")
        var orderNumber: String? = null,

        @SerializedName("parent_no")
        var parentNo: String? = null,

        @SerializedName("sub_nos")
        var sub_nos: ArrayList<String>? = null
)
