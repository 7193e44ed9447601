/*
 * Requests exception log detail for one waybill. Parameters keeps the waybill id as passed, with
 * no null or empty check. The reply is typed as a MotherResultModel wrapping an ArrayList of
 * ExceptionLogModel.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.ExceptionLogModel;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.ArrayList;

public final class TaskExceptionLog extends BaseRequestTask<TaskExceptionLog.Parameters, MotherResultModel<ArrayList<ExceptionLogModel>>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/taskexceptiondetail";
        }

        private final String waybill_id;

        public final String getWaybill_id() {
            return this.waybill_id;
        }

        public Parameters(String waybill_id) {
            super();
            this.waybill_id = waybill_id;
        }
    }
}
