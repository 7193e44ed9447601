/*
 * Declares a request task that carries two waybill ids, an old one and a new one, with the result
 * typed as MotherResultModel of Object, so the response body is not bound to a model class here.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class CheckWaybillNoTask extends BaseRequestTask<CheckWaybillNoTask.Param, MotherResultModel<Object>> {
    public static final class Param extends BaseRequestData {
        private final String old_sf_waybill_id;
        private final String sf_waybill_id;
        /**
         * The old id is the first argument and the new id the second; swapping them at a call site
         * still compiles, since both are String.
         */
        public Param(String old_sf_waybill_id, String sf_waybill_id) {
            super();
            this.old_sf_waybill_id = old_sf_waybill_id;
            this.sf_waybill_id = sf_waybill_id;
        }

        public final String getOld_sf_waybill_id() {
            return this.old_sf_waybill_id;
        }

        @Override
        public String getPath() {
            return "/driver/notaskcheckwaybillno";
        }

        public final String getSf_waybill_id() {
            return this.sf_waybill_id;
        }
    }
}
