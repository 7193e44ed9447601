/*
 * Request that seals a vehicle by plate and vehicle number, with a loosely typed result wrapper.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class TruckSealTask: BaseHttpRequest<TruckSealTask.Parameters, MotherResultModel<Any>>() {
    /**
     * The seal numbers are passed as one string, and all three values are required non-null.
     */
    class Parameters(
        val plate_number: String,
        val sf_vehicle_no: String,
        val seal_vehicle_nos: String
    ) : BaseRequestData() {
        override fun getPath(): String = "/driver/sealvehicle"
    }
}
