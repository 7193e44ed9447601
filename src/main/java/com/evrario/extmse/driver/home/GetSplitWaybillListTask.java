/*
 * Requests the split waybill data for one waybill. The reply is typed as a MotherResultModel
 * wrapping a single SplitWaybillModel, not a list.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.SplitWaybillModel;

public final class GetSplitWaybillListTask extends BaseRequestTask<GetSplitWaybillListTask.Params, MotherResultModel<SplitWaybillModel>> {

    public static final class Params extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/getsplitwaybill";
        }

        /**
         * This field is not final, unlike the fields in the sibling Params classes, so
         * setWaybill_id can replace the id after construction. Neither path checks for null or
         * empty values.
         */
        private String waybill_id;

        public final String getWaybill_id() {
            return this.waybill_id;
        }

        public final void setWaybill_id(String waybill_id) {
            this.waybill_id = waybill_id;
        }

        public Params(String waybill_id) {
            super();
            this.waybill_id = waybill_id;
        }
    }
}
