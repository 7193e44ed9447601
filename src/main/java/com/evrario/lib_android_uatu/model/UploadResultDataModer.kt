/*
 * Carries the normal and active log frequencies sent back after an upload, mapped from their
 * snake_case JSON keys.
 */
package com.evrario.lib_android_uatu.model

import com.google.gson.annotations.SerializedName

data class UploadResultDataModer(
    @SerializedName("normal_log_freq") val normalLogFreq: Long?,
    @SerializedName("active_log_freq") val activeLogFreq: Long?
){
    override fun toString(): String {
        return "UploadResultDataModer(normalLogFreq=$normalLogFreq, activeLogFreq=$activeLogFreq)"
    }
}
