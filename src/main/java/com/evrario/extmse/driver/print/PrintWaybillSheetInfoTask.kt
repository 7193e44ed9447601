/*
 * Declares the request to /driver/printsheet that sends waybill numbers in sf_waybill_nos and gets
 * back a list of PrintOrderModel wrapped in MotherResultModel.
 */
package com.evrario.extmse.driver.print

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.print.order.PrintOrderModel

class PrintWaybillSheetInfoTask : BaseHttpRequest<PrintWaybillSheetInfoTask.PrintWaybillSheetInfoRequestData, MotherResultModel<ArrayList<PrintOrderModel>>>() {
    data class PrintWaybillSheetInfoRequestData(
            val sf_waybill_nos: String
    ): BaseRequestData() {
        override fun getPath(): String =
                "/driver/printsheet"
    }
}
