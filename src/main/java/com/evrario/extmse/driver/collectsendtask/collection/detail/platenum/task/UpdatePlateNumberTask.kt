/*
 * Declares an HTTP request: Params holds a single string and supplies the request path, and the
 * request is typed to return MotherResultModel<Any>.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.platenum.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class UpdatePlateNumberTask: BaseHttpRequest<UpdatePlateNumberTask.Params, MotherResultModel<Any>>() {
    data class Params(
            val daily_vehicel_list: String
    ) : BaseRequestData() {
        override fun getPath(): String = "/driver/editvehicel"
    }
}
