package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *The task is aimed to check seal car id
 */
class CheckSealCarCodeTask : BaseHttpRequest<CheckSealCarCodeTask.Params, MotherResultModel<Any>>(){
    /**
     * A plain class, not a data class, so equality is by identity. The result payload is typed
     * only as Any.
     */
    class Params(
        /**
         *seal car's id
         */
        val seal_car_code : String
    ) : BaseRequestData(){
        override fun getPath(): String = "/driver/checksealcarcode"
    }
}
