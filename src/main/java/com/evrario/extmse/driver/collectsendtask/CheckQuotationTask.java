/*
 * Describes the request that checks a cash-on-delivery value for a task. The reply is a
 * MotherResultModel carrying a Boolean.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class CheckQuotationTask extends BaseRequestTask<CheckQuotationTask.Param, MotherResultModel<Boolean>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String cod_value;
        private final String task_id;

        /**
         * Task id comes first, then the value. The value is kept as a String, so any number
         * formatting is done by the caller.
         */
        public Param(String str, String str2) {
            this.task_id = str;
            this.cod_value = str2;
        }

        public final String getCod_value() {
            return this.cod_value;
        }

        @Override
        public String getPath() {
            return "/driver/checkcodvalue";
        }

        public final String getTask_id() {
            return this.task_id;
        }
    }
}
