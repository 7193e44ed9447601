/*
 * Declares a check request on an Int waybill_task_type and a waybill number, answered by a
 * MotherResultModel of Boolean.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class GainTaskCheck: BaseHttpRequest<GainTaskCheck.Param,MotherResultModel<Boolean>>(){
    /**
     * It takes a single sf_waybill_no, whereas GainTaskTask takes sf_waybill_nos.
     */
    class Param(val waybill_task_type: Int,
                val sf_waybill_no: String): BaseRequestData(){
        override fun getPath() = "/driver/gaintaskcheck"
    }
}
