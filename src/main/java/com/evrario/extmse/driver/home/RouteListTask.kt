/*
 * Request listing the sort entries of a waybill, typed to return a SortModel in the result
 * wrapper.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.SortModel

class RouteListTask: BaseHttpRequest<RouteListTask.Params,MotherResultModel<SortModel>>() {
    /**
     * The waybill id is non-null, unlike in RouteDetailTask, where it may be null.
     */
    data class Params(val waybill_id:String):BaseRequestData(){
        override fun getPath():String = "/driver/sortlist"
    }
}
