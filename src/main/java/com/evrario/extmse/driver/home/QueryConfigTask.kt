/*
 * Request that fetches a waybill's project configuration, typed to return a TaskConfigModel inside
 * the result wrapper.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class QueryConfigTask: BaseHttpRequest<QueryConfigTask.Params,MotherResultModel<TaskConfigModel>>(){
    /**
     * Unlike several sibling requests, the waybill id here is non-null.
     */
    class Params(val waybill_id: String):BaseRequestData(){
        override fun getPath(): String = "/driver/getwaybillprojectconf"
    }
}
