/*
 * Declares a request task keyed by one supplier_id, with the path "/driver/getdriverlist", typed
 * with a MotherResultModel wrapping an ArrayList of DriverModel.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import g.i_2;
import g.z.d.n;

import java.util.ArrayList;

@i_2
public final class GetDriverTask extends BaseRequestTask<GetDriverTask.Parameters, MotherResultModel<ArrayList<DriverModel>>> {

    @i_2
    public static final class Parameters extends BaseRequestData {
        private final String supplier_id;

        /**
         * supplier_id is passed to n.c and kept in a final field, so each Parameters object holds
         * exactly one supplier id.
         */
        public Parameters(String supplier_id) {
            n.c(supplier_id, "supplier_id");
            this.supplier_id = supplier_id;
        }

        public final String getSupplier_id() {
            return this.supplier_id;
        }

        @Override
        public String getPath() {
            return "/driver/getdriverlist";
        }
    }
}
