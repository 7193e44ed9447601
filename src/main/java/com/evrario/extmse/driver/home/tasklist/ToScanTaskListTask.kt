/*
 * Describes the request to the to-be-scanned path with a chosen type and a wait-scan task type.
 * The reply wraps a ToScanTaskListModel.
 */
package com.evrario.extmse.driver.home.tasklist

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class ToScanTaskListTask : BaseHttpRequest<ToScanTaskListTask.Parameters, MotherResultModel<ToScanTaskListModel>>() {
    class Parameters(
        val chosen_type: String,
        val wait_scan_task_type: String,
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/tobescanned"
        }
    }
}
