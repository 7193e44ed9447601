/*
 * Declares a detail request answered by a MotherResultModel of CollectTaskDetailModel.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel

/**
 * 收件详情
 * */
class GetCollectTaskDetailTask :
    BaseHttpRequest<GetCollectTaskDetailTask.Param, MotherResultModel<CollectTaskDetailModel>>() {
    /**
     * task_id is nullable and defaults to null, so Param() builds with no id, and nothing here
     * rejects that case.
     */
    class Param(val task_id: String? = null) : BaseRequestData() {
        override fun getPath() = "/driver/collecttaskdetail"
    }
}
