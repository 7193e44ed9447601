/*
 * Holds load and unload lists plus an external flag, all mutable and null by default.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class WaybillOrderInfoModel(
    @SerializedName("load")
    var load: ArrayList<LoadInfoModel>? = null,
    @SerializedName("unload")
    var unload: ArrayList<LoadInfoModel>? = null,
    @SerializedName("is_external")     // 1 为外单
    var isExternal: Int? = null
) {
    /**
     * Only the integer 1 counts as external; null or any other value gives false.
     */
    val isExternalOrder: Boolean
        get() = (isExternal == 1)
}
