package com.evrario.extmse.driver.home

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * [addressRequired] address required
 * [picRequired] pic required
 */
data class ExceptionConfigModel(
    @SerializedName("address_required") val addressRequired: String? = null,
    @SerializedName("pic_required") val picRequired: String? = null
) : Serializable
