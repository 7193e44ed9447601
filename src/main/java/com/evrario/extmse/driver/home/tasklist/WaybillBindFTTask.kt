/*
 * Describes the request that binds waybill ids, sent as one string, to an ftb number. The reply
 * wraps a BindFTBMsgModel message.
 */
package com.evrario.extmse.driver.home.tasklist

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class WaybillBindFTTask : BaseHttpRequest<WaybillBindFTTask.Parameters, MotherResultModel<BindFTBMsgModel>>() {
    class Parameters(
        val waybill_ids: String,
        val ftb_no: String,
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/waybillbindftb"
        }
    }
}
