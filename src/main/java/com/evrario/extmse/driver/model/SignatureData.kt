/*
 * Describes one signature entry by its SignatureType, a description and a URL, each nullable and
 * Gson-mapped from its JSON key.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class SignatureData(
        @SerializedName("signatype")
        val signatype: SignatureType? = null,
        @SerializedName("desc")
        val desc: String? = null,
        @SerializedName("url")
        val url: String? = null
)
