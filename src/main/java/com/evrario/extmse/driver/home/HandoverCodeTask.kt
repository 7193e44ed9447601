/*
 * Declares the handover detail request for one waybill_id, typed to return a MotherResultModel of
 * HandoverCodeModel.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.HandoverCodeModel
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *The task is used to get the hand over detail
 */
class HandoverCodeTask : BaseHttpRequest<HandoverCodeTask.Parameters, MotherResultModel<HandoverCodeModel>>(){
    /**
     * Being a data class, Parameters instances with equal waybill_id compare equal.
     */
    data class Parameters(
        val waybill_id : String
    ):BaseRequestData(){

        override fun getPath(): String = "/driver/handoverdetail"
    }
}
