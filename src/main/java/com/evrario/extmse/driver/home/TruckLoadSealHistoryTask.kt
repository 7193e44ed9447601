/*
 * Request for an operation log filtered by operation type and a start and end date, returning a
 * list of TruckLoadSealLogModel.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.TruckLoadSealLogModel

class TruckLoadSealHistoryTask : BaseHttpRequest<TruckLoadSealHistoryTask.Parameters, MotherResultModel<List<TruckLoadSealLogModel>>>() {
    /**
     * All three filters are required non-null strings, and nothing here checks their format or
     * that start precedes end.
     */
    class Parameters(val operate_type:String,val start_date:String,val end_date:String) : BaseRequestData() {
        override fun getPath(): String = "/driver/getoperatelog"
    }
}
