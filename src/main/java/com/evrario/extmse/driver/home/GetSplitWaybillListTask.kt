/*
 * Requests a waybill's split list, typed as a MotherResultModel wrapping a single
 * SplitWaybillModel rather than a list.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.SplitWaybillModel

/**
 * 获取拆单列表
 */
class GetSplitWaybillListTask : BaseHttpRequest<GetSplitWaybillListTask.Params, MotherResultModel<SplitWaybillModel>>() {
    /**
     * waybill_id is a var, so it can be reassigned after construction.
     */
    class Params(
        var waybill_id: String    //运单号
    ) : BaseRequestData() {
        override fun getPath(): String =
            "/driver/getsplitwaybill"
    }
}
