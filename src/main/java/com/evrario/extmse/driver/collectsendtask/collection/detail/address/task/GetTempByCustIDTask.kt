/*
 * Requests the temperature types for one customer id. The generic result type makes the response a
 * MotherResultModel wrapping a List of TemperatureType, and cust_id is nullable and defaults to
 * null.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.TemperatureType

class GetTempByCustIDTask :
    BaseHttpRequest<GetTempByCustIDTask.Params, MotherResultModel<List<TemperatureType>>>() {

    class Params(
        val cust_id: String? = null,
    ) : BaseRequestData() {
        override fun getPath() = "/driver/gettemperaturebycustid"

    }

}
