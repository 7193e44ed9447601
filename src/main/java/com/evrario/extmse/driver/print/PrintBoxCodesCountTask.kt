/*
 * Declares the request to /driver/updateboxprinttimes, whose reply carries a Boolean inside
 * MotherResultModel.
 */
package com.evrario.extmse.driver.print

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class PrintBoxCodesCountTask : BaseHttpRequest<PrintBoxCodesCountTask.Params, MotherResultModel<Boolean>>() {

    /**
     * PrintCountUtil fills box_info with a JSON array of sub_order_id and box_id pairs.
     */
    data class Params(val box_info: String?) : BaseRequestData() {

        override fun getPath(): String =
                "/driver/updateboxprinttimes"
    }
}
