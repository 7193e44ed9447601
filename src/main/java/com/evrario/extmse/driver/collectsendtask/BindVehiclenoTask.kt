/*
 * Declares a request whose parameter holds a task id, a Long take_delivery_time and a vehicle
 * number. Its result is a MotherResultModel wrapping a Boolean.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 * 单单关联车辆
 */
class BindVehiclenoTask : BaseHttpRequest<BindVehiclenoTask.Param, MotherResultModel<Boolean>>() {
    class Param(val task_id: String,
                val take_delivery_time: Long,
                val vehicle_no: String) : BaseRequestData() {
        override fun getPath() = "/driver/bindvehicleno"
    }
}
