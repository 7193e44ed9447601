/*
 * Declares the request for delivery-exception reasons. The response type is a result wrapper
 * around a concrete ArrayList of exception models rather than a List.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseHttpRequest;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.extmse.driver.model.deliveryandcollect.DeliveryExceptionModel;

import java.util.ArrayList;

/**
 *获取派异原因说明
 **/
public final class GetDeliveryExceptionListTask extends BaseHttpRequest<GetDeliveryExceptionListTask.Param, MotherResultModel<ArrayList<DeliveryExceptionModel>>> {


    public static final class Param extends BaseRequestData {
        @Override
        public String getPath() {
            // Param adds no fields, so the endpoint path is its only contribution over
            // BaseRequestData.
            return "/driver/getstaywhycode";
        }
    }
}
