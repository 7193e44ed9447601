/*
 * Identifies one box by id, box code and customer box code, each nullable and defaulting to null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class TaskDetailExceptionBoxModel(
    @SerializedName("box_id")
    val boxId: String? = null,
    @SerializedName("box_code")
    val boxCode:String? = null,
    @SerializedName("customer_box_code")
    val customerBoxCode: String? = null
)
