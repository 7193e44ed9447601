package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * 付款码地址与金额
 */
data class PayURLAndPriceModel(
    @SerializedName("url") val url: String?,
    @SerializedName("money") val money: String?
)
