/*
 * Declares a request with four required String fields: task id, sign_in_imgs, exception_code and
 * task_info. It is answered by a MotherResultModel of Boolean, and any compound value must be
 * encoded as a String by the caller.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 * 配送
 * */
class DeliverTask : BaseHttpRequest<DeliverTask.Param, MotherResultModel<Boolean>>() {
    class Param(
        val task_id: String,
        val sign_in_imgs: String,
        val exception_code: String,
        val task_info: String
    ) : BaseRequestData() {
        override fun getPath() = "/driver/taskdeliver"
    }
}
