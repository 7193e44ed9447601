/*
 * Describes the request for one day's schedule details. Its params carry a date string and the
 * scheduling-detail path. The response type is a wrapped list of detail task models.
 */
package com.evrario.extmse.driver.usercenter.workschedule

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.WorkScheduleDetailTaskModel

class WorkScheduleDetailTask :
    BaseHttpRequest<WorkScheduleDetailTask.Params, MotherResultModel<List<WorkScheduleDetailTaskModel>>>() {


    data class Params(val date: String) : BaseRequestData() {
        override fun getPath(): String = "/driver/schedulingdetail"
    }
}
