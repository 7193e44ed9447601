/*
 * A Gson-mapped response body holding an optional message and an optional list of generated tasks.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import com.google.gson.annotations.SerializedName

data class CreateTaskModel(
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("list")
    val list: List<GenTaskModel>? = null
)
