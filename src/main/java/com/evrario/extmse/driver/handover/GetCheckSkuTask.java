/*
 * Defines a request typed to return a MotherResultModel holding an ArrayList of CheckSkuModel. Its
 * parameter object carries two strings, waybill_info and op_type, plus a fixed path.
 */
package com.evrario.extmse.driver.handover;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.CheckSkuModel;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class GetCheckSkuTask extends BaseHttpRequest<GetCheckSkuTask.Param, MotherResultModel<ArrayList<CheckSkuModel>>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String waybill_info;
        private final String op_type;

        /**
         * Both strings are stored as given, null included, and never change afterwards because the
         * fields are final.
         */
        public Param(String waybill_info, String op_type) {
            this.waybill_info = waybill_info;
            this.op_type = op_type;
        }

        public final String getOp_type() {
            return this.op_type;
        }

        @Override // com.evrario.extmse.driver.base.BaseRequestData
        public String getPath() {
            // Constant for every instance, independent of the two stored values.
            return "/driver/getchecksku";
        }

        public final String getWaybill_info() {
            return this.waybill_info;
        }
    }
}
