/*
 * Declares a request to the "/driver/message" path, with its response typed as a MotherResultModel
 * wrapping a NewMsgModel. The nested Parameters class supplies that path and carries a single
 * post_back string, set before the request is sent. The SingleInstance execute mode and the
 * IgnoreVerify marker are read by the websdk network library, which decides how they affect
 * running the task and checking the field.
 */
package com.evrario.extmse.driver.network;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.NewMsgModel;
import com.evrario.lib.support.websdk.network.anno.ExecuteMode;
import com.evrario.lib.support.websdk.network.anno.TaskExecuteMode;
import com.evrario.lib.support.websdk.network.anno.IgnoreVerify;

import kotlin.Metadata;

@TaskExecuteMode(type = ExecuteMode.SingleInstance)
@Metadata
public final class GetNewMessageTask extends BaseHttpRequest<GetNewMessageTask.Parameters, MotherResultModel<NewMsgModel>> {
    @Metadata
    public static final class Parameters extends BaseRequestData {
        @IgnoreVerify
        private String post_back;

        @Override
        public String getPath() {
            return "/driver/message";
        }

        public final String getPost_back() {
            return this.post_back;
        }

        public final void setPost_back(String postBack) {
            this.post_back = postBack;
        }
    }
}
