/*
 * Describes the request that submits user feedback: Params carries a feedback type, text, contact
 * phone and image list and names the server path, and the response is read as a MotherResultModel
 * holding a Boolean.
 */
package com.evrario.extmse.driver.usercenter.feedback;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class OpinionCreateTask extends BaseHttpRequest<OpinionCreateTask.Params, MotherResultModel<Boolean>> {

    /**
     * All four fields are set once in the constructor and only read back through getters, so a
     * Params cannot change after it is built.
     */
    public static final class Params extends BaseRequestData{

        private final Integer type;
        private final String content;
        private final String contract_phone;
        private final String img_list;

        public Params(Integer type, String content, String contract_phone, String img_list) {
            this.type = type;
            this.content = content;
            this.contract_phone = contract_phone;
            this.img_list = img_list;
        }

        public final Integer getType() {
            return type;
        }

        public final String getContent() {
            return content;
        }

        public final String getContract_phone() {
            return contract_phone;
        }

        public final String getImg_list() {
            return img_list;
        }

        @Override
        public String getPath() {
            return "/driver/opinion/opinionnew";
        }
    }
}
