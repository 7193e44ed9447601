/*
 * Declares a request task whose parameter object holds a task_id and a box_list string and whose
 * result is typed as MotherResultModel of NewSfWaybillModel, the same result type
 * ModifySfWaybillsTask uses.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.NewSfWaybillModel;

public final class ModifyExpressTask extends BaseRequestTask<ModifyExpressTask.Param, MotherResultModel<NewSfWaybillModel>> {
    public static final class Param extends BaseRequestData {
        private final String box_list;

        private final String task_id;

        /**
         * Arguments come task_id first and box_list second, the reverse of the field order; both
         * are strings, so a swap at a call site still compiles, and neither is checked.
         */
        public Param(String task_id, String box_list) {
            super();
            this.task_id = task_id;
            this.box_list = box_list;
        }

        public final String getBox_list() {
            return this.box_list;
        }

        @Override
        public String getPath() {
            return "/driver/modifyboxinfo";
        }

        public final String getTask_id() {
            return this.task_id;
        }
    }
}
