/*
 * Describes the request for the confirm seal-up path on the driver API, whose reply wraps a
 * Boolean.
 */
package com.evrario.extmse.driver.home.tasklist

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class AgainSealUpTruckTask: BaseHttpRequest<AgainSealUpTruckTask.Params, MotherResultModel<Boolean>>() {
    /**
     * The waybill id alone may be null; both string fields are required.
     */
    class Params(
        val waybill_id: Int?,
        val sign_in_imgs: String,
        val seal_up_code: String
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/confirmsealup"
        }
    }
}
