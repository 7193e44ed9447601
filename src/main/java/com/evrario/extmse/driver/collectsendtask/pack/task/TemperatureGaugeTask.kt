/*
 * Declares the request for a waybill's temperature equipment: Param holds one waybill id and
 * returns the endpoint path, and the reply's payload is a TemperatureGaugeModel.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class TemperatureGaugeTask: BaseHttpRequest<TemperatureGaugeTask.Param, MotherResultModel<TemperatureGaugeModel>>() {
    class Param(val sf_waybill_id: String): BaseRequestData() {
        override fun getPath(): String {
            return "/driver/getwaybilltemperatureequip"
        }

    }
}
