/*
 * Declares a request with a task id, a String type and an Int num, answered by a MotherResultModel
 * of NewSfWaybillModel, the same result type ModifyExpressTask uses.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.NewSfWaybillModel

class ModifySfWaybillsTask : BaseHttpRequest<ModifySfWaybillsTask.Param, MotherResultModel<NewSfWaybillModel>>() {
    /**
     * num is a plain Int with no range check here, so zero or negative values pass through
     * unchanged.
     */
    class Param(val task_id: String, val type: String, val num: Int) : BaseRequestData() {
        override fun getPath() = "/driver/modifysfwaybills"
    }
}
