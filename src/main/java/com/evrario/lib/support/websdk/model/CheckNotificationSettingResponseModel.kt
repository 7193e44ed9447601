/*
 * Gson model mapping the JSON key result to a BoolEnum.
 */
package com.evrario.lib.support.websdk.model

import com.google.gson.annotations.SerializedName

data class CheckNotificationSettingResponseModel(
        @SerializedName("result")
        val result: BoolEnum
)
