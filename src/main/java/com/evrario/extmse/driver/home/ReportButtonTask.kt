/*
 * Request that uploads one track point for a waybill: a place name, addresses, coordinates and the
 * province, city and district.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class ReportButtonTask : BaseHttpRequest<ReportButtonTask.Params, MotherResultModel<Any>>() {
    /**
     * Every field is nullable but has no default, so each must be passed explicitly, even as null;
     * longitude and latitude travel as strings, not numbers.
     */
    data class Params(
        val waybill_id: String?,
        val name: String?,
        val address: String?,
        val longitude: String?,
        val latitude: String?,
        val log_address: String?,
        val province: String?,
        val city: String?,
        val district: String?
    ) : BaseRequestData() {
        override fun getPath(): String = "/driver/uploadtrack"
    }
}
