/*
 * Describes a vehicle number check request, built the same way as the other tasks. Params stores
 * the number passed in, which cannot change once built, and returns a fixed path. The reply is
 * typed as a MotherResultModel carrying a plain Object.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class CheckSfVehicleNoTask extends BaseRequestTask<CheckSfVehicleNoTask.Params, MotherResultModel<Object>> {

    public static final class Params extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/checksfvehicleno";
        }

        private final String sf_vehicle_no;

        public final String getSf_vehicle_no() {
            return this.sf_vehicle_no;
        }

        public Params(String sf_vehicle_no) {
            super();
            this.sf_vehicle_no = sf_vehicle_no;
        }
    }
}
