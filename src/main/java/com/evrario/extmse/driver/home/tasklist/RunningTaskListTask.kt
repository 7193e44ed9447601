/*
 * Describes the request to the task list path with a list type and optional start and end dates.
 * The reply wraps a DoingTaskModel.
 */
package com.evrario.extmse.driver.home.tasklist

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class RunningTaskListTask : BaseHttpRequest<RunningTaskListTask.Parameters, MotherResultModel<DoingTaskModel>>() {
    class Parameters(
        val waybill_list_type: String,
        val start_date: String?,
        val end_date: String?
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/tasklist"
        }
    }
}
