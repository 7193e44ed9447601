/*
 * Declares a request task that sends a waybill list type with a start and an end date, with the
 * path "/driver/tasklist", typed with MotherResultModel<RunningTaskListModel>.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import g.i_2;
import g.z.d.n;

@i_2
public final class RunningTaskListTask extends BaseRequestTask<RunningTaskListTask.Parameters, MotherResultModel<RunningTaskListModel>> {

    @i_2
    public static final class Parameters extends BaseRequestData {
        private final String end_date;
        private final String start_date;
        private final String waybill_list_type;

        /**
         * Only waybill_list_type is passed to n.c; start_date and end_date are stored as given,
         * null included, with the start date taken before the end date.
         */
        public Parameters(String waybill_list_type, String start_date, String end_date) {
            n.c(waybill_list_type, "waybill_list_type");
            this.waybill_list_type = waybill_list_type;
            this.start_date = start_date;
            this.end_date = end_date;
        }

        public final String getEnd_date() {
            return this.end_date;
        }

        @Override
        public String getPath() {
            return "/driver/tasklist";
        }

        public final String getStart_date() {
            return this.start_date;
        }

        public final String getWaybill_list_type() {
            return this.waybill_list_type;
        }
    }
}
