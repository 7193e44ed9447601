/*
 * Describes the request to the driver list path for a supplier id. The reply wraps an ArrayList of
 * DriverModel entries.
 */
package com.evrario.extmse.driver.home.tasklist

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class GetDriverTask : BaseHttpRequest<GetDriverTask.Parameters, MotherResultModel<ArrayList<DriverModel>>>() {
    class Parameters(
        val supplier_id: String
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/getdriverlist"
        }
    }
}
