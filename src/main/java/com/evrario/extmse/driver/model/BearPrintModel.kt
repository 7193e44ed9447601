/*
 * Holds a list of Base64 strings read from the JSON key base_64_pic_list.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BearPrintModel(
        @SerializedName("base_64_pic_list")
        val base64PicList: List<String>? = null
) : Serializable
