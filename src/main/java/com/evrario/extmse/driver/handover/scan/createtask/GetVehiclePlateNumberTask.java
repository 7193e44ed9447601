/*
 * Declares a request built on BaseHttpRequest whose parameters carry a line id and whose response
 * is a MotherResultModel wrapping a list of PlateNumberModel entries. The nested Params supplies
 * both the field and the request path.
 */
package com.evrario.extmse.driver.handover.scan.createtask;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.PlateNumberModel;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class GetVehiclePlateNumberTask extends BaseHttpRequest<GetVehiclePlateNumberTask.Params, MotherResultModel<ArrayList<PlateNumberModel>>> {

    @Metadata
    public static final class Params extends BaseRequestData {
        private final String line_id;

        public Params(String line_id) {
            this.line_id = line_id;
        }

        @Override // com.evrario.extmse.driver.base.BaseRequestData
        public String getPath() {
            return "/driver/drivingvehicles";
        }

        public final String getLine_id() {
            return this.line_id;
        }
    }
}
