/*
 * Generic Gson envelope pairing an integer status, default 0, with a result of type T.
 */
package com.evrario.lib.support.websdk.model

import com.google.gson.annotations.SerializedName

data class ResponseModel<T>(
        @SerializedName("status")
        val status: Int = 0,
        @SerializedName("result")
        val result: T
)
