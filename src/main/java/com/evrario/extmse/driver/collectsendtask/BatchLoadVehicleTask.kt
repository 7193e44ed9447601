/*
 * Declares a request that pairs a parameter of three Strings (line number, vehicle number and
 * task_ids) with a result of MotherResultModel wrapping BatchLoadVehicleResultModel. The
 * parameter's getPath returns a fixed path for this request.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.BatchLoadVehicleResultModel
import com.evrario.extmse.driver.model.MotherResultModel

/**
 * 多单关联车辆
 */
class BatchLoadVehicleTask : BaseHttpRequest<BatchLoadVehicleTask.Param, MotherResultModel<BatchLoadVehicleResultModel>>() {
    class Param(val sf_line_no: String,
                val sf_vehicle_no: String,
                val task_ids: String) : BaseRequestData() {
        override fun getPath() = "/driver/batchloadvehicle"
    }
}
