/*
 * Holds the message text returned when waybills are bound.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName

data class BindFTBMsgModel(
    @SerializedName("msg")
    val msg: String? = null
)
