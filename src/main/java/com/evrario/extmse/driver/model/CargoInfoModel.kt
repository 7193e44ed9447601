/*
 * Holds cargo totals parsed from JSON as strings and joins the meaningful ones into one localized
 * summary line.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.R
import app.resources.ResourceUtils

data class CargoInfoModel(
    @SerializedName("box_num")
    val boxNum: String? = null,
    @SerializedName("volume")
    val volume: String? = null,
    @SerializedName("weight")
    val weight: String? = null,
    @SerializedName("sku_count")
    val skuCount: String? = null
){
    /**
     * 货物总信息
     */
    fun totalCargoInfo(): String{
        val list: ArrayList<String> = arrayListOf()
        // A part is added only when its value is non-null, non-empty and not exactly "0", so "0.0"
        // still passes.
        if(boxNum.isNullOrEmpty().not() && boxNum != "0") list.add(boxNum + ResourceUtils.getString(R.string.box))
        if(skuCount.isNullOrEmpty().not() && skuCount != "0") list.add(skuCount + ResourceUtils.getString(R.string.sku_pieces))
        if(volume.isNullOrEmpty().not() && volume != "0") list.add("${volume}m³")
        if(weight.isNullOrEmpty().not() && weight != "0") list.add("${weight}kg")
        // Joins with a full-width comma; limit 4 matches the most parts possible, so nothing is
        // cut, and no parts give an empty string.
        return list.joinToString("，", "", "", 4, "") { i -> i }
    }
}
