package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *The task is used for commit chosen stations
 */
class CommitChosenStationTask : BaseHttpRequest<CommitChosenStationTask.Params, MotherResultModel<Any>>(){
    /**
     * All chosen station ids travel in a single String, so the caller must build that String.
     */
    data class Params(
        /**
         *chosen station ids
         */
        val station_ids : String
    ) : BaseRequestData(){
        override fun getPath(): String = "/driver/storestation"
    }
}
