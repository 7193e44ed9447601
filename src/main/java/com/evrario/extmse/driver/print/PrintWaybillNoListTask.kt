/*
 * Declares the request that fetches the SfPrintOrder list for one task_id from
 * /driver/getsfwaybilllist, wrapped in MotherResultModel.
 */
package com.evrario.extmse.driver.print

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.SfPrintOrder

class PrintWaybillNoListTask : BaseHttpRequest<PrintWaybillNoListTask.PrintWaybillNoListRequestData, MotherResultModel<ArrayList<SfPrintOrder>>>() {
    data class PrintWaybillNoListRequestData(
            val task_id: String
    ): BaseRequestData() {
        override fun getPath(): String =
                "/driver/getsfwaybilllist"
    }
}
