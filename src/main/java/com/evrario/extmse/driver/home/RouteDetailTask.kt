/*
 * Request for the detail of one sort entry within a waybill, returning a RouteDetailModel in the
 * result wrapper.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.RouteDetailModel

class RouteDetailTask: BaseHttpRequest<RouteDetailTask.Params,MotherResultModel<RouteDetailModel>>() {
    /**
     * Both the waybill id and the sort value are nullable here.
     */
    data class Params(val waybill_id:String?,val sort:String?):BaseRequestData(){
        override fun getPath(): String = "/driver/sortdetail"
    }
}
