/*
 * Declares the request for the /driver/messagecenter path, sending a date range, message id and
 * limit and expecting a MotherResultModel that wraps a list of MessageListModel.
 */
package com.evrario.extmse.driver.usercenter.message

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MessageListModel
import com.evrario.extmse.driver.model.MotherResultModel

class MessageListTask : BaseHttpRequest<MessageListTask.Params, MotherResultModel<List<MessageListModel>>>() {

    data class Params(
        val start_date: Int,
        val end_date: Int,
        val message_id: String,
        val limit: Int
    ) : BaseRequestData() {
        override fun getPath(): String? {
            return "/driver/messagecenter"
        }
    }
}
