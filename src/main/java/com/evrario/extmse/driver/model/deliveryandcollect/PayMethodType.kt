package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One entry of a task's pay_method_list: the code that cur_pay_method names and its display text.
 */
data class PayMethodType(
        @SerializedName("code")
        val code: String?,
        @SerializedName("message")
        val message: String?
) : Serializable
