/*
 * Declares the request that sends a box code and line ids to the check-box-code path, answered by
 * a MotherResultModel wrapping a list of ToScanTaskModel.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.home.tasklist.ToScanTaskModel
import com.evrario.extmse.driver.model.MotherResultModel

class CheckCreateBoxCodeTask: BaseHttpRequest<CheckCreateBoxCodeTask.Parameters,
        MotherResultModel<List<ToScanTaskModel>>>() {

    class Parameters(val box_code: String, val line_ids: String): BaseRequestData() {
        override fun getPath() = "/driver/checkboxcode"
    }

}
