/*
 * Declares a request built on BaseHttpRequest, keyed by a waybill id and typed to return a
 * MotherResultModel wrapping a list of ReportRecordingModel. Params holds the id and returns the
 * fixed path.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.requesetparams.ReportRecordingModel;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class ReportRecordingTask extends BaseHttpRequest<ReportRecordingTask.Params, MotherResultModel<ArrayList<ReportRecordingModel>>> {

    @Metadata
    public static final class Params extends BaseRequestData {
        /**
         * Set once in the constructor and exposed by getWaybill_id. It may be null, since the
         * constructor does not check it.
         */
        private final String waybill_id;

        public Params(String waybill_id) {
            this.waybill_id = waybill_id;
        }

        @Override // com.evrario.extmse.driver.base.BaseRequestData
        public String getPath() {
            return "/driver/uploadrecord";
        }

        public final String getWaybill_id() {
            return this.waybill_id;
        }
    }
}
