/*
 * Pairs a required type string with an optional URL list; it implements Serializable, so it can
 * pass through Java serialization.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SignInUrls(
        @SerializedName("type")
        val type: String,
        @SerializedName("urls")
        val urls: ArrayList<String>? = null
) : Serializable
