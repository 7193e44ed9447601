/*
 * Declares the request for plate numbers. Its response type is a result wrapper around a list of
 * plain strings, so no model class is involved.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.platenum.task;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.model.MotherResultModel;

import java.util.List;

/**
 * 获取车牌号
 **/
public final class GetPlateNumberTask  extends BaseHttpRequest<GetPlateNumberTask.Params, MotherResultModel<List<? extends String>>> {

    public static final class Params extends BaseRequestData {
        @Override
        public String getPath() {
            // Params defines only this path, with no fields added to BaseRequestData.
            return "/driver/getvehicel";
        }
    }
}
