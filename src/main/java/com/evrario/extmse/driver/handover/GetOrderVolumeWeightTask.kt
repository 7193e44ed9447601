/*
 * Requests volume and weight data: Param holds one waybill_ids string, getPath names the endpoint,
 * and the reply is typed as a MotherResultModel holding a list of OrderVolumeWeightModel.
 */
package com.evrario.extmse.driver.handover

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OrderVolumeWeightModel

class GetOrderVolumeWeightTask : BaseHttpRequest<GetOrderVolumeWeightTask.Param, MotherResultModel<ArrayList<OrderVolumeWeightModel>>>(){
    /**
     * Param is a plain class, so it has no generated equals, hashCode or toString.
     */
    class Param(val waybill_ids: String) : BaseRequestData(){
        override fun getPath(): String = "/driver/getordervolumeweight"
    }
}
