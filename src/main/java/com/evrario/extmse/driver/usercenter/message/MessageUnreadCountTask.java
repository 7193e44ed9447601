/*
 * Declares the unread-message count request: Params has no fields and only returns the server
 * path, and the reply is read as a MotherResultModel wrapping a MessageUnreadModel.
 */
package com.evrario.extmse.driver.usercenter.message;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MessageUnreadModel;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class MessageUnreadCountTask extends BaseHttpRequest<MessageUnreadCountTask.Params, MotherResultModel<MessageUnreadModel>> {

    public static final class Params extends BaseRequestData {
        @Override
        public String getPath() {

            return "/driver/unreadmessage";
        }
    }
}
