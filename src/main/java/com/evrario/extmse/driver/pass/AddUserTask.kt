/*
 * Defines a request whose parameters carry a driver name and a supplier code, typed to return
 * MotherResultModel of Any.
 */
package com.evrario.extmse.driver.pass

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class AddUserTask: BaseHttpRequest<AddUserTask.Params, MotherResultModel<Any>>() {
    /**
     * Here supplier_code is nullable, unlike in the other supplier requests, so it may be left
     * empty.
     */
    data class Params(val driver_name: String, val supplier_code: String?): BaseRequestData(){
        override fun getPath(): String {
            return "/driver/user/adddriver"
        }
    }
}
