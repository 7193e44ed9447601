/*
 * Gson-mapped message entry with nullable title, content, sound and badge strings and a nested
 * NewMsgExt; any JSON key that is absent stays null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class NewMsgBean (
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("sound")
    val sound: String? = null,
    @SerializedName("badge")
    val badge: String? = null,
    @SerializedName("ext")
    val ext: NewMsgExt? = null)
