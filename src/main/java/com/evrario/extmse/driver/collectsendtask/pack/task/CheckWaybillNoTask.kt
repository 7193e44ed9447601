/*
 * Declares the no-task waybill number check request: Param carries the old and new waybill ids and
 * returns the endpoint path, and the reply parses as MotherResultModel with an untyped nullable
 * payload.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class CheckWaybillNoTask: BaseHttpRequest<CheckWaybillNoTask.Param, MotherResultModel<Any?>>() {

    class Param(val old_sf_waybill_id: String, val sf_waybill_id: String): BaseRequestData() {
        override fun getPath(): String {
            return "/driver/notaskcheckwaybillno"
        }
    }

}
