/*
 * Request that loads waybills onto a vehicle for a line, typed to return a TruckLoadResultModel in
 * the result wrapper.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.TruckLoadResultModel

class TruckLoadingTask : BaseHttpRequest<TruckLoadingTask.Parameters, MotherResultModel<TruckLoadResultModel>>() {

    /**
     * The waybill ids travel as one string, not a list, so any joining must happen before the
     * parameters are built.
     */
    class Parameters(
        val sf_line_no: String,
        val sf_vehicle_no: String,
        val sf_waybill_ids: String
    ) : BaseRequestData() {
        override fun getPath(): String = "/driver/loadvehicle"
    }
}
