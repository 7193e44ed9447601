package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *The task is used to get current task info
 */

class GetCurrentTask : BaseHttpRequest<GetCurrentTask.Params, MotherResultModel<CurTaskModel>>() {

    /**
     * Both fields are nullable, so this can be built without a waybill id or sort. Here sort is an
     * Int, not a String.
     */
    data class Params(
        /**
         *current task's waybill id
         */
        val waybill_id: String?,
        /**
         *current sorting class
         */
        val sort: Int?
    ) : BaseRequestData() {
        override fun getPath(): String = "/driver/currenttask"
    }
}
