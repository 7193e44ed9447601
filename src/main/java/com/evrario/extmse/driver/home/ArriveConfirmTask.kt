package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *The task is used for arrive confirm
 */
class ArriveConfirmTask: BaseHttpRequest<ArriveConfirmTask.Params, MotherResultModel<Any>>() {
    /**
     * is_check is a String rather than a Boolean. Only img_list may be null; every other field
     * must be supplied.
     */
    data class Params(
        /**
         *waybill id no
         */
        val waybill_id : String,
        /**
         *task sort class
         */
        val sort : String,
        /**
         *if complete violation check
         */
        val is_check : String,
        /**
         *image list
         */
        val img_list : String?
    ) : BaseRequestData() {
        override fun getPath(): String = "/driver/arrive"
    }
}
