/*
 * Carries one optional text value from the JSON key txt, null when absent.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BearPrintResultModel(
        @SerializedName("txt")
        val txt: String? = null
) : Serializable
