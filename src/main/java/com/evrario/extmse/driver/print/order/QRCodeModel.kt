/*
 * Holds seven nullable strings that Gson maps from JSON keys of the same names. Only k5 can be
 * read from outside; the other six are private.
 */
package com.evrario.extmse.driver.print.order

import com.google.gson.annotations.SerializedName

data class QRCodeModel(
        @SerializedName("k1") private val k1: String?,
        @SerializedName("k2") private val k2: String?,
        @SerializedName("k3") private val k3: String?,
        @SerializedName("k4") private val k4: String?,
        @SerializedName("k5") val k5: String?,
        @SerializedName("k6") private val k6: String?,
        @SerializedName("k7") private val k7: String?
)
