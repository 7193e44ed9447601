/*
 * Groups a station's batch task entries decoded from JSON, plus an isUnfold flag that defaults to
 * true.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class BatchTaskModel(
    @SerializedName("station_name") var stationName:String? = null,
    @SerializedName("list") var list:ArrayList<BatchTaskStationModel>? = null,
    @SerializedName("is_external")var isExternal: Int? = null,
    var isUnfold: Boolean = true
){
    /**
     * Only an is_external value of exactly 1 counts as external; null, 0 or any other number gives
     * false.
     */
    val isExternalOrder get() = isExternal == 1
}
