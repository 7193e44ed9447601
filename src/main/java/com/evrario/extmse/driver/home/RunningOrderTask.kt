/*
 * Request listing running tasks for a project, with the response wrapping a list of
 * RunningOrderModel.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.RunningOrderModel

class RunningOrderTask : BaseHttpRequest<RunningOrderTask.Parameters, MotherResultModel<List<RunningOrderModel>>>() {
    /**
     * Keyed by project rather than waybill; the id must be non-null.
     */
    class Parameters(val project_id:String) : BaseRequestData() {
        override fun getPath(): String = "/driver/runingtasklist"
    }
}
