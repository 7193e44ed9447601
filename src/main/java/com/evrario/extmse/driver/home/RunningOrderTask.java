/*
 * Requests the running task list for one project. Parameters stores the project id without
 * checking it, and the reply is typed as a MotherResultModel wrapping a List of RunningOrderModel
 * or its subtypes.
 */
package com.evrario.extmse.driver.home;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.RunningOrderModel;

import java.util.List;

public final class RunningOrderTask extends BaseRequestTask<RunningOrderTask.Parameters, MotherResultModel<List<? extends RunningOrderModel>>> {

    public static final class Parameters extends BaseRequestData {
        @Override
        public String getPath() {
            return "/driver/runingtasklist";
        }

        /**
         * The field is final and set only in the constructor, so one Parameters object always
         * targets one project.
         */
        private final String project_id;

        public final String getProject_id() {
            return this.project_id;
        }

        public Parameters(String project_id) {
            super();
            this.project_id = project_id;
        }
    }
}
