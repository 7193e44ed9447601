/*
 * Wraps the sub_order_list array; a missing key leaves subOrderList null, not empty.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class VerifyBoxOrderCodeListModel(
    @SerializedName("sub_order_list")
    val subOrderList: ArrayList<VerifyBoxOrderCodeItemModel>?
)
