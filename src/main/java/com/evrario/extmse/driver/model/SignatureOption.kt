/*
 * Wraps a list of signature entries with an is_verify flag kept as a string.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class SignatureOption(
        @SerializedName("signature_list")
        val signatureList: List<SignatureData>? = null,
        @SerializedName("is_verify")
        val isVerify: String?
) {
    /**
     * True only for the exact string "1"; null, "0" or any other value means no verification.
     */
    val shouldVerify: Boolean get() {
        return isVerify == "1"
    }
}
