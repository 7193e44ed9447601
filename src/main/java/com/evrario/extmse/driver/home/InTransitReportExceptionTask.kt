/*
 * Declares the in-transit exception report request; its reply is typed as MotherResultModel of
 * Unit, carrying no payload data.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.InTransitReportExceptionUploadModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.network2.convert.gsonadapter.GsonProvider

/**
 *The task is reported exception info
 */
class InTransitReportExceptionTask : BaseHttpRequest<InTransitReportExceptionTask.Parameters, MotherResultModel<Unit>>(){
    /**
     * exceptionList is serialized by GsonProvider.gson while the object is built, so later changes
     * to that list are not reflected in exception_list.
     */
    class Parameters(exceptionList : List<InTransitReportExceptionUploadModel>):BaseRequestData(){
        override fun getPath(): String = "/driver/reportexceptioninfo"
        /**
        异常明细列表
         */
        private val exception_list : String = GsonProvider.gson.toJson(exceptionList)

        private val type : Int = 2
    }
}
