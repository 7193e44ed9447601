/*
 * Declares a request with a task id and a box_list String, answered by a MotherResultModel of
 * NewSfWaybillModel. box_list must arrive already encoded, since nothing here serializes it.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.NewSfWaybillModel

/**
 * 修改箱子信息
 */
class ModifyExpressTask : BaseHttpRequest<ModifyExpressTask.Param,MotherResultModel<NewSfWaybillModel>>(){
    class Param(val task_id:String,val box_list:String) : BaseRequestData(){
        override fun getPath() = "/driver/modifyboxinfo"
    }
}
