/*
 * Describes the request that takes tasks for one or more waybills of one task type. The reply is a
 * MotherResultModel carrying a GainTaskResultModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.GainTaskResultModel;

import kotlin.Metadata;

@Metadata
public final class GainTaskTask extends BaseRequestTask<GainTaskTask.Param, MotherResultModel<GainTaskResultModel>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        /**
         * Several waybill numbers travel in this one String, so joining them happens before
         * construction.
         */
        private final String sf_waybill_nos;
        private final int waybill_task_type;

        /**
         * Uses the same argument order as GainTaskCheck.Param: type first, then waybill numbers.
         */
        public Param(int i, String str) {
            this.waybill_task_type = i;
            this.sf_waybill_nos = str;
        }

        @Override
        public String getPath() {
            return "/driver/gaintask";
        }

        public final String getSf_waybill_nos() {
            return this.sf_waybill_nos;
        }

        public final int getWaybill_task_type() {
            return this.waybill_task_type;
        }
    }
}
