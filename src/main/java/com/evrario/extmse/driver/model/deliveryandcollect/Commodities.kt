package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * @param totalNum 总件数
 * @param totalWeight 总重量
 * @param totalVolume 总体积
 */
data class Commodities(
    @SerializedName("total_num")
    val totalNum: String?,
    @SerializedName("total_weight")
    val totalWeight: String?,
    @SerializedName("total_volume")
    val totalVolume: String?,

    @SerializedName("cargo_info")
    var cargo_info: ArrayList<Cargo>?,

    @SerializedName("box_list")
    var boxList: ArrayList<Box>?
)
