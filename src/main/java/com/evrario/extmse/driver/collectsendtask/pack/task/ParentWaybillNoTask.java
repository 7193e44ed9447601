/*
 * Describes a request to the driver endpoint that looks up the parent waybill number for one
 * waybill. The result is typed as a MotherResultModel carrying a String.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class ParentWaybillNoTask extends BaseHttpRequest<ParentWaybillNoTask.Param, MotherResultModel<String>> {

    public static final class Param extends BaseRequestData {
        private final String sf_waybill_no;

        @Override
        public String getPath() {
            return "/driver/getparentwaybillno";
        }

        /**
         * Stores the waybill number as given, without checking it for null or empty values.
         */
        public Param(String sf_waybill_no) {
            this.sf_waybill_no = sf_waybill_no;
        }

        public final String getSf_waybill_no() {
            return sf_waybill_no;
        }
    }
}
