/*
 * Describes the request that fetches a task list filtered by list type, task type and a date
 * range. All four are passed as strings. The reply is a MotherResultModel carrying a
 * CollectSendListModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendListModel;

import kotlin.Metadata;

@Metadata
public final class GetCollectSendListTask extends BaseRequestTask<GetCollectSendListTask.Param, MotherResultModel<CollectSendListModel>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String end_date;
        private final String start_date;
        private final String waybill_task_list_type;
        /**
         * Kept as a String here, while CollectSendSearchTask and the GainTask requests pass task
         * type as an int.
         */
        private final String waybill_task_type;

        /**
         * Arguments come in the order list type, task type, start date, end date. This is the
         * reverse of the field declaration order.
         */
        public Param(String str, String str2, String str3, String str4) {
            this.waybill_task_list_type = str;
            this.waybill_task_type = str2;
            this.start_date = str3;
            this.end_date = str4;
        }

        public final String getEnd_date() {
            return this.end_date;
        }

        @Override
        public String getPath() {
            return "/driver/waybilltasklist";
        }

        public final String getStart_date() {
            return this.start_date;
        }

        public final String getWaybill_task_list_type() {
            return this.waybill_task_list_type;
        }

        public final String getWaybill_task_type() {
            return this.waybill_task_type;
        }
    }
}
