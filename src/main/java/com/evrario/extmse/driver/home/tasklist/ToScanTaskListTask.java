/*
 * Declares a request task that sends chosen_type and wait_scan_task_type, with the path
 * "/driver/tobescanned", typed with MotherResultModel<ToScanTaskListModel>.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;

import g.i_2;
import g.z.d.n;

@i_2
public final class ToScanTaskListTask extends BaseRequestTask<ToScanTaskListTask.Parameters, MotherResultModel<ToScanTaskListModel>> {

    @i_2
    public static final class Parameters extends BaseRequestData {
        private final String chosen_type;
        private final String wait_scan_task_type;

        /**
         * Both strings go through n.c and are kept in final fields, in the order chosen_type then
         * wait_scan_task_type.
         */
        public Parameters(String chosen_type, String wait_scan_task_type) {
            n.c(chosen_type, "chosen_type");
            n.c(wait_scan_task_type, "wait_scan_task_type");
            this.chosen_type = chosen_type;
            this.wait_scan_task_type = wait_scan_task_type;
        }

        public final String getChosen_type() {
            return this.chosen_type;
        }

        @Override
        public String getPath() {
            return "/driver/tobescanned";
        }

        public final String getWait_scan_task_type() {
            return this.wait_scan_task_type;
        }
    }
}
