/*
 * Loads waybills onto a vehicle. Parameters carries a line number, a vehicle number and the
 * waybill ids. The reply is typed as a MotherResultModel wrapping a single TruckLoadResultModel.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.TruckLoadResultModel;

public final class TruckLoadingTask extends BaseRequestTask<TruckLoadingTask.Parameters, MotherResultModel<TruckLoadResultModel>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/loadvehicle";
        }

        private final String sf_line_no;
        private final String sf_vehicle_no;

        public final String getSf_vehicle_no() {
            return this.sf_vehicle_no;
        }

        public final String getSf_line_no() {
            return this.sf_line_no;
        }

        /**
         * Several waybill ids share this one String, and the class does no splitting or joining.
         */
        private final String sf_waybill_ids;

        public final String getSf_waybill_ids() {
            return this.sf_waybill_ids;
        }

        /**
         * The argument order is line, vehicle, waybills. All three are Strings, so swapped
         * arguments still compile.
         */
        public Parameters(String sf_line_no, String sf_vehicle_no, String sf_waybill_ids) {
            super();
            this.sf_line_no = sf_line_no;
            this.sf_vehicle_no = sf_vehicle_no;
            this.sf_waybill_ids = sf_waybill_ids;
        }
    }
}
