/*
 * Pairs a two-string Params with the /driver/loadunloadinfo path, and types BaseHttpRequest so the
 * reply is read as a MotherResultModel wrapping one BatchWaybillOrderInfoModel.
 */
package com.evrario.extmse.driver.handover

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.BatchWaybillOrderInfoModel
import com.evrario.extmse.driver.model.MotherResultModel

class GetBatchOperateInfoTask: BaseHttpRequest<GetBatchOperateInfoTask.Params, MotherResultModel<BatchWaybillOrderInfoModel>>() {

    /**
     * As a data class, two Params with equal waybill_info and op_type compare equal and share a
     * hash code.
     */
    data class Params (
        val waybill_info: String,
        val op_type: String
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/loadunloadinfo"
        }
    }
}
