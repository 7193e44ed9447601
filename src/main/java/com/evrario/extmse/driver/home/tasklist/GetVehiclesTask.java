/*
 * Declares a request task that sends a driver_id and a supplier_id, with the path
 * "/driver/getvehicles", typed with a MotherResultModel wrapping an ArrayList of PlateNumberModel.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.PlateNumberModel;

import g.i_2;
import g.z.d.n;

import java.util.ArrayList;

@i_2
public final class GetVehiclesTask extends BaseRequestTask<GetVehiclesTask.Parameters, MotherResultModel<ArrayList<PlateNumberModel>>> {

    @i_2
    public static final class Parameters extends BaseRequestData {
        private final String driver_id;
        private final String supplier_id;

        /**
         * The arguments come as driver_id then supplier_id; both go through n.c and are stored in
         * final fields that the getters expose unchanged.
         */
        public Parameters(String driver_id, String supplier_id) {
            n.c(driver_id, "driver_id");
            n.c(supplier_id, "supplier_id");
            this.driver_id = driver_id;
            this.supplier_id = supplier_id;
        }

        public final String getDriver_id() {
            return this.driver_id;
        }

        @Override
        public String getPath() {
            return "/driver/getvehicles";
        }

        public final String getSupplier_id() {
            return this.supplier_id;
        }
    }
}
