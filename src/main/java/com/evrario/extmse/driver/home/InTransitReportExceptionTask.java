/*
 * Reports in-transit exceptions. The Parameters constructor turns the given list of upload models
 * into JSON text and pairs it with a fixed type value. The reply carries no payload (Unit).
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.InTransitReportExceptionUploadModel;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.network2.convert.gsonadapter.GsonProvider;

import kotlin.Unit;

import java.util.List;

public final class InTransitReportExceptionTask extends BaseRequestTask<InTransitReportExceptionTask.Parameters, MotherResultModel<Unit>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/reportexceptioninfo";
        }

        private final String exception_list;
        /**
         * Always set to 2 in the constructor; no argument lets callers choose another value.
         */
        private final int type;

        public Parameters(List<InTransitReportExceptionUploadModel> exceptionList) {
            super();
            // The list is serialised once, here, so later changes to the caller's list are not
            // reflected in exception_list.
            String json = GsonProvider.getGson().toJson(exceptionList);
            this.exception_list = json;
            this.type = 2;
        }
    }
}
