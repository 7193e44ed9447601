/*
 * Declares a list request with four String fields (list type, task type, start date and end date),
 * answered by a MotherResultModel of CollectSendListModel.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendListModel

/**
 * 收发件列表
 * */
class GetCollectSendListTask :
    BaseHttpRequest<GetCollectSendListTask.Param, MotherResultModel<CollectSendListModel>>() {
    /**
     * waybill_task_type is a String here, while GainTaskTask and GainTaskCheck take it as an Int,
     * so callers must convert it.
     */
    class Param(
        val waybill_task_list_type: String,
        val waybill_task_type: String,
        val start_date: String,
        val end_date: String
    ) : BaseRequestData() {
        override fun getPath() = "/driver/waybilltasklist"
    }
}
