/*
 * Describes the request that finds a waybill's task by waybill number and task type. The reply is
 * a MotherResultModel carrying a CollectSendSearchTaskModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendSearchTaskModel;

import kotlin.Metadata;

@Metadata
public final class CollectSendSearchTask extends BaseRequestTask<CollectSendSearchTask.Param, MotherResultModel<CollectSendSearchTaskModel>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String sf_waybill_no;
        /**
         * Task type is a plain int. The allowed values are not checked here.
         */
        private final int task_type;

        /**
         * Waybill number comes first, then task type, which is the reverse of GainTaskCheck.Param.
         */
        public Param(String str, int i) {
            this.sf_waybill_no = str;
            this.task_type = i;
        }

        @Override
        public String getPath() {
            return "/driver/getwaybilltaskid";
        }

        public final String getSf_waybill_no() {
            return this.sf_waybill_no;
        }

        public final int getTask_type() {
            return this.task_type;
        }
    }
}
