/*
 * Declares a POST request, sent as JSON per the annotation, that records a temperature operation
 * log for a waybill number and barcode with an action type and content; the result body is left
 * untyped as Any.
 */
package com.evrario.extmse.driver.cold.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.network2.anno.RequestMethod
import com.evrario.network2.anno.RequestMethodEnum

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class RecordTemperatureOperateLogTask : BaseHttpRequest<RecordTemperatureOperateLogTask.Parameters, MotherResultModel<Any>>() {
    /**
     * These four fields make up the request data, and getPath gives the endpoint path used for the
     * post.
     */
    class Parameters(val sfWaybillNo:String,val barCode:String,val actionType:String,val content:String) : BaseRequestData(){
        override fun getPath(): String {
            return "/otms/web/device/temperatureOperate/recordTemperatureOperateLog";
        }

    }
}
