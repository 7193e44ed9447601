/*
 * Commits a scanned handover: Params carries the driver id, plate number and waybill ids, all as
 * strings, and the reply is typed as a MotherResultModel of HandOverScanCommitModel.
 */
package com.evrario.extmse.driver.handover

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.HandOverScanCommitModel
import com.evrario.extmse.driver.model.MotherResultModel

class ScanHandOverTask: BaseHttpRequest<ScanHandOverTask.Params, MotherResultModel<HandOverScanCommitModel>>() {

    data class Params (
        val driver_id: String,
        val plate_number: String,
        val waybill_ids: String
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/scanhandover"
        }
    }
}
