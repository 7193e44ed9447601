/*
 * Describes the single-waybill delivery request: Params carries one waybill_id with its sort,
 * operation type, images, exception, box codes and remark, and getPath supplies "/driver/deliver".
 * The response body is left untyped as MotherResultModel of Any.
 */
package com.evrario.extmse.driver.handover

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class DeliveryTask : BaseHttpRequest<DeliveryTask.Params, MotherResultModel<Any>>() {
    /**
     * Unlike the batch request, sign_in_imgs, exception_info and remark are non-null here, while
     * material_recovery_done and sku_list default to an empty string so callers can leave them
     * out.
     */
    data class Params(
            val waybill_id: String,
            val sort: String,
            val op_type: String,
            val sign_in_imgs: String,
            val exception_info: String,
            val box_code_list: String,
            val check_code: String?,
            val order_volume_weight: String?,
            val remark: String,
            val material_recovery_done: String? = "",
            val sku_list: String? = ""
    ) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/deliver"
        }
    }
}
