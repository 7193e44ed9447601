/*
 * Top-level Gson response that wraps a post_back string and a nullable list of NewMsgBean
 * messages.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class NewMsgModel (
    @SerializedName("post_back")
    val post_back: String? = null,
    @SerializedName("list")
    val list: List<NewMsgBean>? = null)
