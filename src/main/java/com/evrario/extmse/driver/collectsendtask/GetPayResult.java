/*
 * Declares a request task whose parameter object pairs a task_id with an int type and whose result
 * is typed as MotherResultModel of PayResultModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.PayResultModel;

public final class GetPayResult extends BaseRequestTask<GetPayResult.Param, MotherResultModel<PayResultModel>> {
    public static final class Param extends BaseRequestData {
        private final String task_id;
        /**
         * Unlike task_id, type is not final: setType can change it after construction, so a caller
         * that reuses or shares one Param sees the latest value, not the one passed to the
         * constructor.
         */
        private int type;
        public Param(String task_id, int type) {
            super();
            this.task_id = task_id;
            this.type = type;
        }

        public final String getTask_id() {
            return this.task_id;
        }

        public final int getType() {
            return this.type;
        }

        public final void setType(int type) {
            this.type = type;
        }

        @Override
        public String getPath() {
            return "/driver/getpayresult";
        }
    }
}
