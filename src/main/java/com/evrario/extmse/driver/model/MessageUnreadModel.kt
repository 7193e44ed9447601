package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/** The answer of /driver/unreadmessage: whether the message centre holds unread messages. */
class MessageUnreadModel(
    @SerializedName("has_unread_msg")
    val hasUnreadMsg: Boolean = false
)
