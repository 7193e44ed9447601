/*
 * Describes the request that fetches cancellation records between two dates. The reply is a
 * MotherResultModel carrying an ArrayList of CancelRecordModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.CancelRecordModel;

import kotlin.Metadata;

import java.util.ArrayList;

@Metadata
public final class GetCancelRecordTask extends BaseRequestTask<GetCancelRecordTask.Param, MotherResultModel<ArrayList<CancelRecordModel>>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String end_date;
        private final String start_date;

        /**
         * Start date comes first, then end date. Both are Strings, so their format is fixed by the
         * caller.
         */
        public Param(String str, String str2) {
            this.start_date = str;
            this.end_date = str2;
        }

        public final String getEnd_date() {
            return this.end_date;
        }

        @Override
        public String getPath() {
            return "/driver/taskcancelrecord";
        }

        public final String getStart_date() {
            return this.start_date;
        }
    }
}
