/*
 * Seals a vehicle. Parameters carries the plate number, the vehicle number and the seal numbers.
 * The reply is typed as a MotherResultModel with an untyped Object payload.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

public final class TruckSealTask extends BaseRequestTask<TruckSealTask.Parameters, MotherResultModel<Object>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/sealvehicle";
        }

        private final String plate_number;
        private final String sf_vehicle_no;
        /**
         * All the seal numbers go in this single String, and no list or splitting is done here.
         */
        private final String seal_vehicle_nos;

        public final String getPlate_number() {
            return this.plate_number;
        }

        public final String getSeal_vehicle_nos() {
            return this.seal_vehicle_nos;
        }

        public final String getSf_vehicle_no() {
            return this.sf_vehicle_no;
        }

        /**
         * The three String arguments come in plate, vehicle, seals order, and the compiler cannot
         * catch a swap.
         */
        public Parameters(String plate_number, String sf_vehicle_no, String seal_vehicle_nos) {
            super();
            this.plate_number = plate_number;
            this.sf_vehicle_no = sf_vehicle_no;
            this.seal_vehicle_nos = seal_vehicle_nos;
        }
    }
}
