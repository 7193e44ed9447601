/*
 * Request fetching a waybill's exception log, whose response wraps a concrete java.util.ArrayList
 * of ExceptionLogModel rather than a read-only List.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.ExceptionLogModel
import com.evrario.extmse.driver.model.MotherResultModel

import java.util.ArrayList

class TaskExceptionLog :
    BaseHttpRequest<TaskExceptionLog.Parameters, MotherResultModel<ArrayList<ExceptionLogModel>>>() {
    /**
     * A non-null waybill id is the only parameter.
     */
    class Parameters(val waybill_id: String) : BaseRequestData()
    {
        override fun getPath(): String = "/driver/taskexceptiondetail"
    }
}
