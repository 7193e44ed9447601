/*
 * Asks for the stations tied to in-transit exceptions for a set of waybills. The reply is typed as
 * a MotherResultModel wrapping an ArrayList of InTransitExceptionStationModel.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.InTransitExceptionStationModel;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.ArrayList;

public final class InTransitCabitListTask extends BaseRequestTask<InTransitCabitListTask.Parameters, MotherResultModel<ArrayList<InTransitExceptionStationModel>>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/backwarehousestation";
        }

        /**
         * All the waybill ids travel in this one String. The class neither splits nor joins them,
         * so callers must supply them already combined.
         */
        private final String waybill_ids;

        public final String getWaybill_ids() {
            return this.waybill_ids;
        }

        public Parameters(String waybill_ids) {
            super();
            this.waybill_ids = waybill_ids;
        }
    }
}
