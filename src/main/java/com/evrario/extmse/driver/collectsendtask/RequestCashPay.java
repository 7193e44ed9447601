/*
 * Declares a request task that takes one task_id and whose result is typed as MotherResultModel of
 * Boolean; the Param only stores the id and names the path.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class RequestCashPay extends BaseRequestTask<RequestCashPay.Param, MotherResultModel<Boolean>> {
    public static final class Param extends BaseRequestData {
        /**
         * Final and unchecked; a null id is stored as given.
         */
        private final String task_id;
        public Param(String task_id) {
            super();
            this.task_id = task_id;
        }

        public final String getTask_id() {
            return this.task_id;
        }

        @Override
        public String getPath() {
            return "/driver/cashpay";
        }
    }
}
