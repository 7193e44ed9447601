/*
 * Describes the request that marks a task as delivered. Param holds the task id, the sign-in
 * images, an exception code and extra task info, all as strings. The reply is a MotherResultModel
 * carrying a Boolean.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class DeliverTask extends BaseRequestTask<DeliverTask.Param, MotherResultModel<Boolean>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String exception_code;
        /**
         * All sign-in images travel in this one String, so several images are combined before
         * construction.
         */
        private final String sign_in_imgs;
        private final String task_id;
        private final String task_info;

        /**
         * Arguments come in the order task id, images, exception code, task info. This differs
         * from the field declaration order.
         */
        public Param(String str, String str2, String str3, String str4) {
            this.task_id = str;
            this.sign_in_imgs = str2;
            this.exception_code = str3;
            this.task_info = str4;
        }

        public final String getException_code() {
            return this.exception_code;
        }

        @Override
        public String getPath() {
            return "/driver/taskdeliver";
        }

        public final String getSign_in_imgs() {
            return this.sign_in_imgs;
        }

        public final String getTask_id() {
            return this.task_id;
        }

        public final String getTask_info() {
            return this.task_info;
        }
    }
}
