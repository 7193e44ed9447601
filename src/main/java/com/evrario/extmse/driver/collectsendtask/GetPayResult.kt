/*
 * Declares a request with a task id and an Int type, answered by a MotherResultModel of
 * PayResultModel.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.PayResultModel

/**
 * 获取支付结果
 * */
class GetPayResult: BaseHttpRequest<GetPayResult.Param,MotherResultModel<PayResultModel>>() {
    /**
     * type is a var, so it can be changed on an existing Param, while task_id stays fixed.
     */
    class Param(val task_id: String,var type: Int): BaseRequestData() {
        override fun getPath() = "/driver/getpayresult"
    }
}
