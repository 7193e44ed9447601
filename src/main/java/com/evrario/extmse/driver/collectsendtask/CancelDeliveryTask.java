/*
 * Describes the request that cancels one task by id. The reply is a MotherResultModel carrying a
 * Boolean.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import kotlin.Metadata;

@Metadata
public final class CancelDeliveryTask extends BaseRequestTask<CancelDeliveryTask.Param, MotherResultModel<Boolean>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String task_id;

        /**
         * No check is made on the id, so a null id is stored as null.
         */
        public Param(String str) {
            this.task_id = str;
        }

        @Override
        public String getPath() {
            return "/driver/canceltask";
        }

        public final String getTask_id() {
            return this.task_id;
        }
    }
}
