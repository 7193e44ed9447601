/*
 * Request definition that starts a mission for one waybill, pairing its parameter object with a
 * loosely typed result wrapper.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class MissionStartTask : BaseHttpRequest<MissionStartTask.Params, MotherResultModel<Any>>() {
    /**
     * The waybill id may be null, and being a data class gives value equality over it.
     */
    data class Params(val waybill_id: String?) : BaseRequestData() {
        override fun getPath(): String = "/driver/starttask"
    }
}
