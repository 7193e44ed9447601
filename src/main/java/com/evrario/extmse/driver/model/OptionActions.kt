/*
 * Holds the action options for an order, read by Gson. Flags arrive as strings, and the derived
 * booleans are true only for "1", so null or any other value reads as false.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * distribution, mustPhoto and signature are var and can be reassigned after parsing; the other
 * fields cannot.
 */
data class OptionActions(
        @SerializedName("distribution_model")
        var distribution: Distribution? = null,
        @SerializedName("must_photo")
        var mustPhoto: String? = null,
        @SerializedName("signature")
        var signature: SignatureOption? = null,

    @SerializedName("sign_in_urls")
    val signList: SignInUrls? = null,

    @SerializedName("sign_for_code")
    val signForCode: String? = null,

    @SerializedName("modify_order_volume_weight")
    val modifyOrderVolumeWeight: String? = null

    ) {
    //是否可以修改体积重量
    val canModifyVolumeWeight: Boolean
        get() = modifyOrderVolumeWeight == "1"

    //是否需要拍照
    val isMustPhotoEnable get() = mustPhoto == "1"
}
