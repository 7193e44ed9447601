package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *The task is aimed to check the car plate number
 */
class CheckSfVehicleNoTask : BaseHttpRequest<CheckSfVehicleNoTask.Params,MotherResultModel<Any>>(){
    /**
     * A plain class, so equality is by identity, not by plate number. The result payload is typed
     * only as Any.
     */
    class Params(
        /**
         *the car plate number
         */
        val sf_vehicle_no : String
    ) : BaseRequestData(){
        override fun getPath(): String = "/driver/checksfvehicleno"
    }
}
