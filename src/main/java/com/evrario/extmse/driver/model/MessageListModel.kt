/*
 * Holds one message-list entry parsed by Gson. It pairs the text fields with a typed code, a type
 * and a nested MessageInfoModel.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.push.NewMessageType

data class MessageListModel (
    @SerializedName("id")
    val id:String? = null,
    @SerializedName("title")
    val title:String? = null,
    @SerializedName("content")
    val content:String? = null,
    @SerializedName("code")
    val code: NewMessageType?=null,
    @SerializedName("message_info")
    val messageInfo: MessageInfoModel? = null,
    @SerializedName("type")
    val type: MessageType?=null,
    @SerializedName("is_read")
    val isMsgRead: String? = null,
    @SerializedName("create_time")
    val createTime:String? = null
){
    /**
     * A message is read only when is_read equals "2". Null or any other value counts as unread.
     */
    fun isRead():Boolean{
        return isMsgRead =="2"
    }
}
