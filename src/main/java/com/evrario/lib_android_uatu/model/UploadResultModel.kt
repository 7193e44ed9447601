/*
 * Parses the upload reply: the JSON keys code, message and data land in errno, errmsg and data,
 * left null when missing.
 */
package com.evrario.lib_android_uatu.model

import com.google.gson.annotations.SerializedName

data class UploadResultModel(
    @SerializedName("code") val errno:Int?,
    @SerializedName("message") val errmsg:String?,
    @SerializedName("data") val data:UploadResultDataModer?
) {
    override fun toString(): String {
        return "UploadResultModel(errno=$errno, errmsg=$errmsg, data=$data)"
    }
}
