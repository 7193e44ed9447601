/*
 * Holds cargo totals that Gson reads as strings and formats them into one summary text, joined by
 * slashes in box, weight, volume order.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.R
import app.resources.ResourceUtils

data class HistoryTotalCargoInfoModel(
    @SerializedName("total_box_num")
    val totalBoxNum: String?,
    @SerializedName("total_volume")
    val totalVolume: String?,
    @SerializedName("total_weight")
    val totalWeight: String?
) {
    /**
     * Skips each total that is null, empty or exactly "0". For example, box "3", weight "0" and
     * volume "1.5" give "3" plus the box label, then "/1.5m³"; if all three are skipped, the
     * result is an empty string.
     */
    fun totalCargoInfo(): String {
        val infoList = arrayListOf<String>()
        if (totalBoxNum != null && totalBoxNum.isNotEmpty() && totalBoxNum != "0") {
            infoList.add(totalBoxNum + ResourceUtils.getString(R.string.box))
        }
        if (totalWeight != null && totalWeight.isNotEmpty() && totalWeight != "0") {
            infoList.add("${totalWeight}kg")
        }
        if (totalVolume != null && totalVolume.isNotEmpty() && totalVolume != "0") {
            infoList.add("${totalVolume}m³")
        }
        return infoList.joinToString("/") { i -> i }
    }
}
