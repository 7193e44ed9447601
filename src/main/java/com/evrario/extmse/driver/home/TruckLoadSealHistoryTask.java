/*
 * Requests the operation log history for loading and sealing. Parameters holds an operate type, a
 * start date and an end date, all as plain Strings. The reply is typed as a MotherResultModel
 * wrapping a List of TruckLoadSealLogModel.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.TruckLoadSealLogModel;

import java.util.List;

public final class TruckLoadSealHistoryTask extends BaseRequestTask<TruckLoadSealHistoryTask.Parameters, MotherResultModel<List<? extends TruckLoadSealLogModel>>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/getoperatelog";
        }

        private final String operate_type;
        /**
         * The dates are kept as text with no parsing. Their format, and whether start comes before
         * end, rest entirely with the caller.
         */
        private final String start_date;
        private final String end_date;

        public final String getEnd_date() {
            return this.end_date;
        }

        public final String getOperate_type() {
            return this.operate_type;
        }

        public final String getStart_date() {
            return this.start_date;
        }

        public Parameters(String operate_type, String start_date, String end_date) {
            super();
            this.operate_type = operate_type;
            this.start_date = start_date;
            this.end_date = end_date;
        }
    }
}
