package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.HistoryTaskModel
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *The task is used for history task list info
 */
class HistoryListTask : BaseHttpRequest<HistoryListTask.Params,MotherResultModel<HistoryTaskModel>>(){
    /**
     * Only page must be passed. The time bounds and status may be null, and pageSize is 50 unless
     * given, e.g. Params(null, null, null, 1).
     */
    data class Params(
        /**
         *createTime class start time
         */
        val start_create_time : Long?,
        /**
         *createTime class end time
         */
        val end_create_time : Long?,
        /**
         *waybill status
         */
        val waybill_status: Int?,
        /**
         *list page count num
         */
        val page : Int,
        /**
         *page size
         */
        val pageSize : Int = 50

    ) : BaseRequestData(){
        override fun getPath(): String = "/driver/historytask"
    }
}
