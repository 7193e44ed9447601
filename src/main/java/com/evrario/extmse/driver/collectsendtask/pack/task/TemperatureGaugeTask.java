/*
 * Declares a request task that takes one sf_waybill_id and whose result is typed as
 * MotherResultModel of TemperatureGaugeModel, a type from this package.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class TemperatureGaugeTask extends BaseRequestTask<TemperatureGaugeTask.Param, MotherResultModel<TemperatureGaugeModel>> {
    public static final class Param extends BaseRequestData {
        /**
         * Set once in the constructor and never checked, so null is stored as given.
         */
        private final String sf_waybill_id;
        public Param(String sf_waybill_id) {
            super();
            this.sf_waybill_id = sf_waybill_id;
        }

        public final String getSf_waybill_id() {
            return this.sf_waybill_id;
        }

        @Override
        public String getPath() {
            return "/driver/getwaybilltemperatureequip";
        }
    }
}
