/*
 * Declares the cash-payment request: Param sends a task id to "/driver/cashpay", and the reply is
 * parsed as a result wrapping a Boolean.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

//现金付款
class RequestCashPay : BaseHttpRequest<RequestCashPay.Param, MotherResultModel<Boolean>>() {

    class Param(val task_id: String) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/cashpay"
        }
    }
}
