/*
 * Carries a message's id and status, and turns two string flags into booleans by comparing them
 * with "1".
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class MessageInfoModel(
    @SerializedName("message_id")
    val messageId:String? = null,
    @SerializedName("status")
    val status:String? = null,
    /**
     * 是否回单  1：是 0：否
     */
    @SerializedName("is_return")
    val isReturn:String? = null,
    /**
     * 是否收单
     * 1：是 0：否（作废）
     */
    @SerializedName("type")
    val type:String? = null
)
{
    /**
     * Only the exact string "1" counts. Null, "0" or any other value gives false.
     */
    fun isCollectTask(): Boolean{
        return type == "1"
    }

    val isSignReceipt: Boolean get() {
        return isReturn == "1"
    }
}
