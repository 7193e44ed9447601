/*
 * Declares the request for the count of each kind of task. BaseHttpRequest's type arguments pair
 * the field-less Param with a result wrapper holding one count model.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendCountModel;

/**
 * 获取各种类型任务的数量
 **/
public final class GetCollectSendCountTask  extends BaseHttpRequest<GetCollectSendCountTask.Param, MotherResultModel<CollectSendCountModel>> {

    public static final class Param extends BaseRequestData {

        @Override
        public String getPath() {
            // Param only overrides the path, so the request carries whatever BaseRequestData
            // itself holds.
            return "/driver/tasknum";
        }
    }
}
