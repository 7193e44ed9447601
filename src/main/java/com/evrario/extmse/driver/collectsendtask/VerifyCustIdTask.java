/*
 * Declares a request task keyed by a single cust_id whose result is typed as MotherResultModel of
 * an ArrayList of CustIdProjectModel, so one id can yield several entries.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.CustIdProjectModel;

import java.util.ArrayList;

public final class VerifyCustIdTask extends BaseRequestTask<VerifyCustIdTask.Param, MotherResultModel<ArrayList<CustIdProjectModel>>> {
    public static final class Param extends BaseRequestData {
        /**
         * Set once in the constructor without any validation.
         */
        private final String cust_id;

        public Param(String cust_id) {
            super();
            this.cust_id = cust_id;
        }

        public final String getCust_id() {
            return this.cust_id;
        }

        @Override
        public String getPath() {
            return "/driver/getcustidproject";
        }
    }
}
