/*
 * Describes the request that loads several tasks onto a vehicle for a line in one call. Param
 * holds the line number, vehicle number and task ids as plain strings, and getPath names the
 * endpoint. The reply is a MotherResultModel carrying a BatchLoadVehicleResultModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.BatchLoadVehicleResultModel;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class BatchLoadVehicleTask extends BaseRequestTask<BatchLoadVehicleTask.Param, MotherResultModel<BatchLoadVehicleResultModel>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String sf_line_no;
        private final String sf_vehicle_no;
        private final String task_ids;

        /**
         * Arguments come in the order line, vehicle, task ids. task_ids is one String, so any
         * joining of several ids has to happen before construction.
         */
        public Param(String str, String str2, String str3) {
            this.sf_line_no = str;
            this.sf_vehicle_no = str2;
            this.task_ids = str3;
        }

        @Override
        public String getPath() {
            return "/driver/batchloadvehicle";
        }

        public final String getSf_line_no() {
            return this.sf_line_no;
        }

        public final String getSf_vehicle_no() {
            return this.sf_vehicle_no;
        }

        public final String getTask_ids() {
            return this.task_ids;
        }
    }
}
