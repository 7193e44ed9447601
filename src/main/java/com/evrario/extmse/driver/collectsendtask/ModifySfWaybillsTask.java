/*
 * Declares a request task whose parameter object holds a task_id, a type string and an int num,
 * with the result typed as MotherResultModel of NewSfWaybillModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.NewSfWaybillModel;

public final class ModifySfWaybillsTask extends BaseRequestTask<ModifySfWaybillsTask.Param, MotherResultModel<NewSfWaybillModel>> {
    public static final class Param extends BaseRequestData {
        private final int num;
        private final String task_id;
        private final String type;

        /**
         * Argument order is task_id, type, num; num is stored as given, so zero or negative values
         * are not rejected here, and either string may be null.
         */
        public Param(String task_id, String type, int num) {
            super();
            this.task_id = task_id;
            this.type = type;
            this.num = num;
        }

        public final int getNum() {
            return this.num;
        }

        @Override
        public String getPath() {
            return "/driver/modifysfwaybills";
        }

        public final String getTask_id() {
            return this.task_id;
        }

        public final String getType() {
            return this.type;
        }
    }
}
