/*
 * Holds one box parsed by Gson from the JSON keys named in the annotations, with every field
 * nullable, and picks which box code to display.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class BoxModel(
    @SerializedName("box_id")
    val box_id: String?,
    @SerializedName("box_code")
    val box_code: String?,
    @SerializedName("customer_box_code")
    val customer_box_code: String?,
    @SerializedName("sf_order_id")
    val sf_order_id: String?,
    @SerializedName("is_parent")
    val isParent: Int?,
    @SerializedName("weight")
    val weight: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("sku_count")
    val skuCount: String?,
    @SerializedName("sku_info")
    val skuInfo: ArrayList<SkuInfo>?
) {
    /**
     * Prefers customer_box_code; when it is null or empty the result is box_code, which may itself
     * be null.
     */
    val showBoxCode: String? get() = if (customer_box_code.isNullOrEmpty()) box_code else customer_box_code
}
