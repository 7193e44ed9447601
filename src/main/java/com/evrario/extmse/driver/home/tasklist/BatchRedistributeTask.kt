/*
 * Describes the request that sends waybill ids with a driver and vehicle id to the redistribute
 * path.
 */
package com.evrario.extmse.driver.home.tasklist

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class BatchRedistributeTask: BaseHttpRequest<BatchRedistributeTask.Parameters, MotherResultModel<Boolean>>() {
    class Parameters(
        val waybill_ids: String,
        val driver_id: String,
        val vehicle_id: String,
    ) : BaseRequestData() {
        /**
         * The server replies with a Boolean wrapped in the shared result model.
         */
        override fun getPath(): String {
            return "/driver/redistribute"
        }
    }
}
