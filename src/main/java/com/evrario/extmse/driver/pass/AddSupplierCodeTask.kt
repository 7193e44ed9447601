/*
 * Pairs a parameter class, which holds one supplier code and the path it targets, with a result
 * typed as MotherResultModel of Any.
 */
package com.evrario.extmse.driver.pass

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class AddSupplierCodeTask: BaseHttpRequest<AddSupplierCodeTask.Params, MotherResultModel<Any>>() {
    data class Params(val supplier_code: String): BaseRequestData(){
        override fun getPath(): String= "/driver/addsupplier"
    }
}
