/*
 * Wraps the JSON waybill_list array; an absent key gives a null list.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class BatchUploadtrackTaskListModel(
        @SerializedName("waybill_list")
        val waybilllist: List<BatchUploadtrackTaskModel>? = null
)
