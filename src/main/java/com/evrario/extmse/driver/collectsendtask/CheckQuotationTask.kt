/*
 * Declares a request with String task_id and cod_value, answered by a MotherResultModel of
 * Boolean. cod_value is text, so the caller does any number formatting.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 * 校验报价
 */
class CheckQuotationTask : BaseHttpRequest<CheckQuotationTask.Param,MotherResultModel<Boolean>>(){
    class Param(val task_id: String,
                val cod_value:String) : BaseRequestData(){
        override fun getPath() = "/driver/checkcodvalue"
    }
}
