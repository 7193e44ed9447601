/*
 * Gson model for the verification result JSON, mapping ret, ticket and randstr by key, with each
 * left null when absent.
 */
package com.evrario.pass.ui.login.swipeverification

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SwipeVerificationInfoModel(
    @SerializedName("ret")
    val ret: Int? = null,
    @SerializedName("ticket")
    val ticket: String? = null,
    @SerializedName("randstr")
    val randStr: String? = null
): Serializable
