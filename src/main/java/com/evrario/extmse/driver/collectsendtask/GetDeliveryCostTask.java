/*
 * Declares a request task whose parameter object carries one task_id and whose result is typed as
 * MotherResultModel of WaybillCostResultModel; the task class adds no code of its own.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.WaybillCostResultModel;

public final class GetDeliveryCostTask extends BaseRequestTask<GetDeliveryCostTask.Param, MotherResultModel<WaybillCostResultModel>> {
    public static final class Param extends BaseRequestData {
        private final String task_id;
        public Param(String task_id) {
            super();
            this.task_id = task_id;
        }

        public final String getTask_id() {
            return this.task_id;
        }

        @Override
        public String getPath() {
            return "/driver/getwaybillmoney";
        }
    }
}
