/*
 * Describes the request that checks a waybill before a cancellation, keyed by waybill number
 * alone. The reply is a MotherResultModel carrying a CancelDeliveryCheckResultModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.CancelDeliveryCheckResultModel;

import kotlin.Metadata;

@Metadata
public final class CancelDeliveryWaybillCheckTask extends BaseRequestTask<CancelDeliveryWaybillCheckTask.Param, MotherResultModel<CancelDeliveryCheckResultModel>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        /**
         * The only request field. It holds a waybill number, not a task id, unlike
         * CancelDeliveryTask.
         */
        private final String sf_waybill_no;

        public Param(String str) {
            this.sf_waybill_no = str;
        }

        @Override
        public String getPath() {
            return "/driver/canceltaskofcheck";
        }

        public final String getSf_waybill_no() {
            return this.sf_waybill_no;
        }
    }
}
