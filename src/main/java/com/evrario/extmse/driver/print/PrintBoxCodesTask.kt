/*
 * Declares the request to /driver/printboxcode, keyed by a dimension_id string and an Int
 * dimension, whose reply wraps a PrintBoxCodeModel in MotherResultModel.
 */
package com.evrario.extmse.driver.print

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.PrintBoxCodeModel

class PrintBoxCodesTask : BaseHttpRequest<PrintBoxCodesTask.PrintBoxCodesRequestData, MotherResultModel<PrintBoxCodeModel>>() {

    data class PrintBoxCodesRequestData(val dimension_id: String,
                                        val dimension: Int) : BaseRequestData() {

        override fun getPath(): String =
                "/driver/printboxcode"
    }
}
