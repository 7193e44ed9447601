/*
 * Declares the parameter and result types of a request whose result is a MotherResultModel
 * wrapping a Boolean. The nested Param carries a list of package task entries and names the path
 * the request targets.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task;

import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.PackageReqTaskModel;

import java.util.List;

public final class PackCreateTask extends BaseHttpRequest<PackCreateTask.Param, MotherResultModel<Boolean>> {

    public static final class Param extends BaseRequestData {
        /**
         * The list is stored by reference, not copied, so later changes made by the caller show
         * through this getter.
         */
        private final List<PackageReqTaskModel> task_package_info;

        public Param(List<PackageReqTaskModel> task_package_info) {
            this.task_package_info = task_package_info;
        }

        public final List<PackageReqTaskModel> getTask_package_info() {
            return this.task_package_info;
        }

        @Override
        public String getPath() {
            return "/driver/notaskpackage";
        }
    }
}
