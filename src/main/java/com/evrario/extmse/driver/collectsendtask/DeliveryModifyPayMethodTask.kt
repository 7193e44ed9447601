/*
 * Declares a request that sends a task id and a pay_method_code and is answered by a
 * MotherResultModel of Boolean.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 * 修改支付方式
 */
class DeliveryModifyPayMethodTask: BaseHttpRequest<DeliveryModifyPayMethodTask.Param,MotherResultModel<Boolean>>() {
    class Param(val task_id: String,
                val pay_method_code: String,
                val cust_id:String?):BaseRequestData(){
        override fun getPath() = "/driver/modifypaymethod"
    }
}
