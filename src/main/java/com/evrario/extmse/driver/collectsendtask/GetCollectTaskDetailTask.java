/*
 * Describes the request that fetches one collect task's details by task id. The reply is a
 * MotherResultModel carrying a CollectTaskDetailModel.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class GetCollectTaskDetailTask extends BaseRequestTask<GetCollectTaskDetailTask.Param, MotherResultModel<CollectTaskDetailModel>> {

    @Metadata
    public static final class Param extends BaseRequestData {
        private final String task_id;

        /**
         * The no-argument form passes mask 1, which selects the default, so task_id ends up null.
         */
        public Param() {
            this((String) null, 1, (DefaultConstructorMarker) null);
        }

        public Param(String str) {
            this.task_id = str;
        }

        /**
         * Default-argument form: when bit 1 of the mask is set, task_id is null whatever str
         * holds; otherwise str is kept.
         */
        public Param(String str, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? null : str);
        }

        @Override
        public String getPath() {
            return "/driver/collecttaskdetail";
        }

        public final String getTask_id() {
            return this.task_id;
        }
    }
}
