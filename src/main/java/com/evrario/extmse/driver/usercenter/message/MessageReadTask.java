/*
 * Declares the message-read request: its Params has no fields and only supplies the server path,
 * and the reply is read as a MotherResultModel of Boolean.
 */
package com.evrario.extmse.driver.usercenter.message;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class MessageReadTask extends BaseHttpRequest<MessageReadTask.Params, MotherResultModel<Boolean>>{

    public static final class Params extends BaseRequestData {

        @Override
        public String getPath() {
            return "/driver/messageread";
        }
    }
}
