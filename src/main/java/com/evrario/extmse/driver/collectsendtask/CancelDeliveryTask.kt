/*
 * Declares a request that takes only a task id and expects a MotherResultModel of Boolean. Its
 * parameter returns a fixed path.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 * 拒绝接单
 */
class CancelDeliveryTask: BaseHttpRequest<CancelDeliveryTask.Param, MotherResultModel<Boolean>>(){
    class Param(val task_id: String):BaseRequestData() {
        override fun getPath() = "/driver/canceltask"
    }
}
