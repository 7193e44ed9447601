/*
 * Declares a request that takes only a required task id and is answered by a MotherResultModel of
 * WaybillCostResultModel. getPath on its Param returns a fixed path.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.WaybillCostResultModel

/**
 * 运单费用
 * */
class GetDeliveryCostTask: BaseHttpRequest<GetDeliveryCostTask.Param,MotherResultModel<WaybillCostResultModel>>() {
    class Param(val task_id: String):BaseRequestData() {
        override fun getPath() = "/driver/getwaybillmoney"
    }
}
