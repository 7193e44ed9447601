/*
 * Declares a request to the driver opinion list path that sends a limit and expects a result model
 * wrapping a list of opinion entries.
 */
package com.evrario.extmse.driver.usercenter.feedback

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.OpinionListModel

class OpinionListTask : BaseHttpRequest<OpinionListTask.Params, MotherResultModel<List<OpinionListModel>>>() {
    data class Params(val limit: Int) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/opinion/opinionlist"
        }
    }
}
