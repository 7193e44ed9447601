/*
 * Declares a lookup by waybill number plus an Int task_type, returning a MotherResultModel of
 * CollectSendSearchTaskModel. Both fields are required and have no defaults.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendSearchTaskModel

/**
 * 收发件 运单搜索
 * */
class CollectSendSearchTask :BaseHttpRequest<CollectSendSearchTask.Param,MotherResultModel<CollectSendSearchTaskModel>>(){
    class Param(val sf_waybill_no:String,val task_type:Int):BaseRequestData(){
        override fun getPath() = "/driver/getwaybilltaskid"
    }
}
