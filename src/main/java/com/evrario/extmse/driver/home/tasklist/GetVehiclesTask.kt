/*
 * Describes the request to the vehicles path for a driver id and a supplier id. The reply wraps an
 * ArrayList of PlateNumberModel entries.
 */
package com.evrario.extmse.driver.home.tasklist

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.PlateNumberModel

class GetVehiclesTask: BaseHttpRequest<GetVehiclesTask.Parameters, MotherResultModel<ArrayList<PlateNumberModel>>>() {
    class Parameters(
        val driver_id: String,
        val supplier_id: String,
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/getvehicles"
        }
    }
}
