/*
 * Callback contract with two handlers, each given a Message: one for notification clicks, one for
 * text messages.
 */
package com.evrario.sfmixpush;

import com.evrario.sfmixpush.modle.Message;

import kotlin.Metadata;

@Metadata
public interface PushCallback {
    void onNotificationClick(Message message);

    void onTextMessage(Message message);
}
