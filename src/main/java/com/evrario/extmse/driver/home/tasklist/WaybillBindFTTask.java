/*
 * Declares a request task that sends waybill_ids with an ftb_no, with the path
 * "/driver/waybillbindftb", typed with MotherResultModel<WaybillBindResultModel>.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import g.i_2;
import g.z.d.n;

@i_2
public final class WaybillBindFTTask extends BaseRequestTask<WaybillBindFTTask.Parameters, MotherResultModel<WaybillBindResultModel>> {

    @i_2
    public static final class Parameters extends BaseRequestData {
        private final String ftb_no;
        private final String waybill_ids;

        /**
         * The constructor takes waybill_ids then ftb_no, the reverse of the field declarations;
         * both go through n.c into final fields.
         */
        public Parameters(String waybill_ids, String ftb_no) {
            n.c(waybill_ids, "waybill_ids");
            n.c(ftb_no, "ftb_no");
            this.waybill_ids = waybill_ids;
            this.ftb_no = ftb_no;
        }

        public final String getFtb_no() {
            return this.ftb_no;
        }

        @Override
        public String getPath() {
            return "/driver/waybillbindftb";
        }

        public final String getWaybill_ids() {
            return this.waybill_ids;
        }
    }
}
