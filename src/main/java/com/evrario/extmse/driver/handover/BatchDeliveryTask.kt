/*
 * Describes the batch-delivery request: Params holds the request fields, all as strings, and
 * getPath supplies the "/driver/batchdeliver" path. The response is typed as a MotherResultModel
 * wrapping a list of BatchDeliveryResultModel.
 */
package com.evrario.extmse.driver.handover

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.BatchDeliveryResultModel
import com.evrario.extmse.driver.model.MotherResultModel

class BatchDeliveryTask : BaseHttpRequest<BatchDeliveryTask.Params, MotherResultModel<ArrayList<BatchDeliveryResultModel>>>() {
    /**
     * Several fields are nullable; only sku_list has a default, an empty string, so callers may
     * omit it.
     */
    data class Params(
        val is_check: String,
        val waybill_info: String,
        val op_type: String,
        val sign_in_imgs: String?,
        val exception_info: String?,
        val box_code_list: String,
        val order_volume_weight: String?,
        val sku_list: String? = ""
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/batchdeliver"
        }
    }
}
