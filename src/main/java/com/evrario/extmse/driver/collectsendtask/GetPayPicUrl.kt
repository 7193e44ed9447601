/*
 * Declares a request that sends one required task id and is answered by a MotherResultModel of
 * PayURLAndPriceModel. getPath on its Param returns a fixed path.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.PayURLAndPriceModel

/**
 * 获取支付图片
 * */
class GetPayPicUrl : BaseHttpRequest<GetPayPicUrl.Param, MotherResultModel<PayURLAndPriceModel>>() {
    class Param(val task_id: String) : BaseRequestData() {
        override fun getPath() = "/driver/getpayurl"
    }
}
