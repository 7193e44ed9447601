package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.TaskDetailModel

/**
 *The task is for client to get history detail info
 */
class HistoryDetailTask : BaseHttpRequest<HistoryDetailTask.Params, MotherResultModel<TaskDetailModel>>(){
    /**
     * Uses the task detail path and parses into TaskDetailModel, not a history-specific model.
     * waybill_id is required.
     */
    data class Params(
        /**
         *task's waybill no
         */
        val waybill_id : String
    ):BaseRequestData(){
        override fun getPath(): String = "/driver/taskdetail"
    }
}
