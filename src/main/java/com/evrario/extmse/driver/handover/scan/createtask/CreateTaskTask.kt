/*
 * Builds the request that creates tasks for a vehicle at /driver/gentask, and its reply is parsed
 * as MotherResultModel<CreateTaskModel>. Parameters does not keep the line list itself, only its
 * Gson JSON string.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.network2.convert.gsonadapter.GsonProvider

class CreateTaskTask: BaseHttpRequest<CreateTaskTask.Parameters, MotherResultModel<CreateTaskModel>>() {
    class Parameters(
        list: List<GenTaskModel>,
        val vehicle_id: String,
        val sign_in_imgs: String
    ): BaseRequestData() {
        override fun getPath(): String {
            return "/driver/gentask"
        }

        /**
         * This is serialized once, when the object is built, so changing the list afterwards does
         * not alter lines_info.
         */
        val lines_info = GsonProvider.gson.toJson(list)
    }
}
