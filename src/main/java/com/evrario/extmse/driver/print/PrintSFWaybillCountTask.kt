/*
 * Declares the request to /driver/updatesfwaybillprinttimes; PrintCountUtil puts the printed
 * waybill numbers into sf_waybill_nos as one comma-separated string.
 */
package com.evrario.extmse.driver.print

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class PrintSFWaybillCountTask : BaseHttpRequest<PrintSFWaybillCountTask.Params, MotherResultModel<Boolean>>() {

    data class Params(val sf_waybill_nos: String?) : BaseRequestData() {

        override fun getPath(): String =
                "/driver/updatesfwaybillprinttimes"
    }
}
