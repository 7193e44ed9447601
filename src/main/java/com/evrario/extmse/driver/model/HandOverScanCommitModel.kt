/*
 * Gson-mapped body that holds a list of waybill ids under the JSON key waybill_ids.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class HandOverScanCommitModel(
    @SerializedName("waybill_ids")
    val waybillIds: ArrayList<String>? = null
)
