/*
 * Holds one box's codes and its SKU list from JSON; all fields are nullable and default to null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class CheckSkuModel(
    @SerializedName("customer_box_code")
    val customerBoxCode: String? = null,
    @SerializedName("box_code")
    val boxCode: String? = null,
    @SerializedName("sku_list")
    val skuList: ArrayList<SkuModel>? = null
)
