/*
 * Gson-mapped extension block of a message, with nullable mid, type, url and time strings and a
 * nested NewMsgExtExtra; each field is null when missing from the JSON.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class NewMsgExt (
    @SerializedName("mid")
    val mid : String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("time")
    val time: String? = null,
    @SerializedName("extra")
    val extra: NewMsgExtExtra? = null)
