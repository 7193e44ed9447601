/*
 * Declares a request built on BaseHttpRequest whose response is a MotherResultModel holding a list
 * of ReportLocationModel. Its Params declares no fields and only names the endpoint.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.requesetparams.ReportLocationModel;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class ReportLocationTask extends BaseHttpRequest<ReportLocationTask.Params, MotherResultModel<ArrayList<ReportLocationModel>>> {

    @Metadata
    public static final class Params extends BaseRequestData {
        @Override // com.evrario.extmse.driver.base.BaseRequestData
        public String getPath() {
            return "/driver/getaddress";
        }
    }
}
