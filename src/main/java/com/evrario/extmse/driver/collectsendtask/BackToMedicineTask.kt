/*
 * Declares a request that sends a task id to the return-medicine endpoint and expects a Boolean
 * result wrapped in MotherResultModel.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class BackToMedicineTask : BaseHttpRequest<BackToMedicineTask.Param, MotherResultModel<Boolean>>() {
    class Param(val task_id : String) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/returnmedicine"
        }
    }
}
