/*
 * Holds the common response fields. Gson fills errno as text, and the errno property parses it,
 * giving -1 when it is blank or not numeric.
 */
package com.evrario.upgrade.network.model

import com.google.gson.annotations.SerializedName

/**
 * 基础返回Model
 */
open class BaseResponseModel {

    var errno: Int
        get() = errnoText.toIntOrNull() ?: -1
        set(value) {
            errnoText = value.toString()
        }

    @SerializedName("errno")
    private var errnoText = ""
    var errmsg = ""
    var st: Long = 0
}
