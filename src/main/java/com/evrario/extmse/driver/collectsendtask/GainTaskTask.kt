/*
 * Declares a request with an Int waybill_task_type and a String sf_waybill_nos, answered by a
 * MotherResultModel of GainTaskResultModel. sf_waybill_nos is one String, so the caller sets any
 * join format.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.GainTaskResultModel

/**
 * 运单接受
 * */
class GainTaskTask :BaseHttpRequest<GainTaskTask.Param,MotherResultModel<GainTaskResultModel>>(){
    class Param(val waybill_task_type:Int,val sf_waybill_nos:String):BaseRequestData(){
        override fun getPath() = "/driver/gaintask"
    }
}
