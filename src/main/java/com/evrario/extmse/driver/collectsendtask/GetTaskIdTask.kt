/*
 * Declares a request that sends one waybill number and gets back a MotherResultModel wrapping a
 * plain String.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class GetTaskIdTask : BaseHttpRequest<GetTaskIdTask.Param, MotherResultModel<String>>() {
    class Param(val sf_waybill_no: String): BaseRequestData(){
        override fun getPath() = "/driver/getparentwaybillno"
    }
}
