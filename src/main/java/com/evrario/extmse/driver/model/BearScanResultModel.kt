/*
 * Carries one optional code string from the JSON key code, null when absent.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BearScanResultModel(
        @SerializedName("code")
        val code: String? = null
) : Serializable
