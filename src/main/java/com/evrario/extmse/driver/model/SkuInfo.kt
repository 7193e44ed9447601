/*
 * Describes one SKU in a box: box id, SKU number, name and two quantity fields, all kept as
 * nullable strings mapped by Gson.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class SkuInfo(
        @SerializedName("box_id")
        val boxId: String? = null,
        @SerializedName("sku_no")
        val skuNo: String? = null,
        @SerializedName("sku_name")
        val skuName: String? = null,
        @SerializedName("sku_count")
        val skuCount: String? = null,
        @SerializedName("sku_num")
        val skuNum: String? = null
)
