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
        val message: String?,
        /** Who pays and how, as the server flags it; monthly and third-party methods need a customer card. */
        @SerializedName("is_sender_monthly_pay")
        val isSenderMonthlyPay: Boolean = false,
        @SerializedName("is_sender_to_third_pay")
        val isSenderToThirdPay: Boolean = false,
        @SerializedName("is_receiver_monthly_pay")
        val isReceiverMonthlyPay: Boolean = false,
        @SerializedName("is_receiver_to_third_pay")
        val isReceiverToThirdPay: Boolean = false
) : Serializable
