/*
 * Declares a request keyed by a waybill number rather than a task id, returning a
 * MotherResultModel of CancelDeliveryCheckResultModel. Nothing in this type makes callers run it
 * before CancelDeliveryTask.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CancelDeliveryCheckResultModel

/**
 * 拒绝接单前进行校验
 * */
class CancelDeliveryWaybillCheckTask : BaseHttpRequest<CancelDeliveryWaybillCheckTask.Param,MotherResultModel<CancelDeliveryCheckResultModel>>(){
    class Param(val sf_waybill_no: String) : BaseRequestData(){
        override fun getPath() = "/driver/canceltaskofcheck"
    }
}
