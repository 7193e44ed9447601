/*
 * Gson model for a waybill's project configuration, holding only exception-upload settings.
 */
package com.evrario.extmse.driver.home

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TaskConfigModel(
    @SerializedName("upload_exception")
    val exceptionConfig:ExceptionConfigModel? = null
):Serializable
