package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.UnStartTaskModel

class UnStartTask : BaseHttpRequest<UnStartTask.Params, MotherResultModel<UnStartTaskModel>>() {
    /**
     * Request for the driver's to-do task list; waybill_id may be left null when building it.
     */
    data class Params(val waybill_id: String? = null): BaseRequestData() {
        override fun getPath(): String {
            return "/driver/todotask"
        }
    }
}
