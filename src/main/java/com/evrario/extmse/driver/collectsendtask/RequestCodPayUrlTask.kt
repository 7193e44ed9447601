/*
 * Declares the COD payment request: Param posts a task id to "/driver/getcodpayurl", and the reply
 * is parsed into a result wrapping a PayURLAndPriceModel with the payment URL and price.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.PayURLAndPriceModel

//获取COD付款码接口
class RequestCodPayUrlTask :
        BaseHttpRequest<RequestCodPayUrlTask.Param, MotherResultModel<PayURLAndPriceModel>>() {
    class Param(val task_id: String) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/getcodpayurl"
        }
    }
}
