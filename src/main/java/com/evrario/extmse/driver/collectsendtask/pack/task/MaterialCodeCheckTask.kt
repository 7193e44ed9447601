/*
 * Declares the material barcode check request: Param holds one barcode and returns the endpoint
 * path, and the reply's payload is a nullable MaterialCodeCheckModel.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class MaterialCodeCheckTask: BaseHttpRequest<MaterialCodeCheckTask.Param, MotherResultModel<MaterialCodeCheckModel?>>() {
    class Param(val material_barcode: String) : BaseRequestData() {

        override fun getPath(): String {
            return "/driver/checkmaterialbarcode"
        }
    }
}
