/*
 * Declares a request built on BaseHttpRequest with no parameter fields, typed to return a
 * MotherResultModel wrapping a list of ToScanTaskModel.StationModel entries.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class StationListTask extends BaseHttpRequest<StationListTask.Params, MotherResultModel<ArrayList<ToScanTaskModel.StationModel>>> {

    @Metadata
    public static final class Params extends BaseRequestData {
        @Override // com.evrario.extmse.driver.base.BaseRequestData
        public String getPath() {
            return "/driver/stationlist";
        }
    }
}
