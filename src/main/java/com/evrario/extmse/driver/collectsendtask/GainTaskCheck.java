/*
 * Describes the request that checks whether a waybill's task can be taken, by type and waybill
 * number. The reply is a MotherResultModel carrying a Boolean.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class GainTaskCheck extends BaseRequestTask<GainTaskCheck.Param, MotherResultModel<Boolean>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String sf_waybill_no;
        private final int waybill_task_type;

        /**
         * The int task type comes first, then the waybill number, which is the reverse of
         * CollectSendSearchTask.Param.
         */
        public Param(int i, String str) {
            this.waybill_task_type = i;
            this.sf_waybill_no = str;
        }

        @Override
        public String getPath() {
            return "/driver/gaintaskcheck";
        }

        public final String getSf_waybill_no() {
            return this.sf_waybill_no;
        }

        public final int getWaybill_task_type() {
            return this.waybill_task_type;
        }
    }
}
