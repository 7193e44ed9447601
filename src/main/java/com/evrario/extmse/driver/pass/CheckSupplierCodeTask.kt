/*
 * Defines a request that sends a supplier code to the check-supplier path. Its reply is typed as
 * MotherResultModel wrapping a CarrierModel, unlike the two Any-typed sibling requests.
 */
package com.evrario.extmse.driver.pass

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.CarrierModel
import com.evrario.extmse.driver.model.MotherResultModel

class CheckSupplierCodeTask : BaseHttpRequest<CheckSupplierCodeTask.Params, MotherResultModel<CarrierModel>>() {
    data class Params(val supplier_code: String) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/user/checksupplier"
        }
    }
}
