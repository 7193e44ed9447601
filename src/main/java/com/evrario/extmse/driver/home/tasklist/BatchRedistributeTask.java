/*
 * Declares a request task that sends waybill ids together with a driver and a vehicle, typed with
 * MotherResultModel<Boolean>; getPath returns "/driver/redistribute".
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import g.i_2;
import g.z.d.n;

@i_2
public final class BatchRedistributeTask extends BaseRequestTask<BatchRedistributeTask.Parameters, MotherResultModel<Boolean>> {

    @i_2
    public static final class Parameters extends BaseRequestData {
        private final String driver_id;
        private final String vehicle_id;
        /**
         * waybill_ids is held as one String, not as a list.
         */
        private final String waybill_ids;

        /**
         * All three values are passed to n.c and stored unchanged in final fields; the constructor
         * order is waybill_ids, then driver_id, then vehicle_id.
         */
        public Parameters(String waybill_ids, String driver_id, String vehicle_id) {
            n.c(waybill_ids, "waybill_ids");
            n.c(driver_id, "driver_id");
            n.c(vehicle_id, "vehicle_id");
            this.waybill_ids = waybill_ids;
            this.driver_id = driver_id;
            this.vehicle_id = vehicle_id;
        }

        public final String getDriver_id() {
            return this.driver_id;
        }

        @Override
        public String getPath() {
            return "/driver/redistribute";
        }

        public final String getVehicle_id() {
            return this.vehicle_id;
        }

        public final String getWaybill_ids() {
            return this.waybill_ids;
        }
    }
}
