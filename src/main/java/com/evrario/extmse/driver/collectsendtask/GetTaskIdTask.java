/*
 * Declares a request task that takes one sf_waybill_no and whose result is typed as
 * MotherResultModel of a plain String rather than a model class.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class GetTaskIdTask extends BaseRequestTask<GetTaskIdTask.Param, MotherResultModel<String>> {
    public static final class Param extends BaseRequestData {
        /**
         * Stored as given; null or empty is not rejected here.
         */
        private final String sf_waybill_no;

        public Param(String sf_waybill_no) {
            super();
            this.sf_waybill_no = sf_waybill_no;
        }

        public final String getSf_waybill_no() {
            return this.sf_waybill_no;
        }

        @Override
        public String getPath() {
            return "/driver/getparentwaybillno";
        }
    }
}
