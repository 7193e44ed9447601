/*
 * Checks one scanned QR code for handover: Params wraps the qrcode string, getPath names the
 * endpoint, and the reply is typed as a MotherResultModel of HandOverScanModel.
 */
package com.evrario.extmse.driver.handover

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.HandOverScanModel
import com.evrario.extmse.driver.model.MotherResultModel

class HandOverWaybillCheckTask: BaseHttpRequest<HandOverWaybillCheckTask.Params, MotherResultModel<HandOverScanModel>>() {

    data class Params (
        val qrcode: String
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/handoverwaybillcheck"
        }
    }
}
