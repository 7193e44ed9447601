/*
 * Request that changes the remark on a waybill; its parameter class carries the id and the new
 * text and supplies the endpoint path.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.support.websdk.network.anno.IgnoreVerify

class ModifyWaybillRemarkTask:BaseHttpRequest<ModifyWaybillRemarkTask.Parameters,MotherResultModel<Unit>>() {

    /**
     * The field use-site target puts IgnoreVerify on the backing field of remark only, not on the
     * constructor parameter and not on the waybill id.
     */
    class Parameters(val waybill_id: String?, @field:IgnoreVerify val remark:String) : BaseRequestData() {
        override fun getPath(): String = "/driver/modifyremark"
    }
}
