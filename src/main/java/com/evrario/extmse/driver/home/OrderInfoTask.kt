/*
 * Request for a waybill's order information, typed to answer with one WaybillOrderInfoModel inside
 * the result wrapper.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.WaybillOrderInfoModel

class OrderInfoTask : BaseHttpRequest<OrderInfoTask.Params, MotherResultModel<WaybillOrderInfoModel>>() {
    /**
     * Both values default to null, so Params() with no arguments is legal and callers fill only
     * the key they have, by id or by sort.
     */
    data class Params(val waybill_id:String? = null, val waybill_sort:String? = null) : BaseRequestData() {
        override fun getPath(): String =  "/driver/getwaybillorderinfo"
    }
}
