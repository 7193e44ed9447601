/*
 * An exception record with its name and time, both kept as nullable strings exactly as the JSON
 * sends them.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class ExceptionInfoItem(
    @SerializedName("exception_name")
    val exceptionName: String?,
    @SerializedName("exception_time")
    val exceptionTime: String?
)
