/*
 * Pairs request parameters find_id and find_type with a response typed as MotherResultModel of
 * WaybillModel, under the /driver/getwaybillid path.
 */
package com.evrario.extmse.driver.home.searchtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.WaybillModel

class GetWaybillIdTask : BaseHttpRequest<GetWaybillIdTask.Params, MotherResultModel<WaybillModel>>() {

    /**
     * Both values are stored as given, without any checks here.
     */
    class Params(val find_id: String, val find_type: String) : BaseRequestData() {
        override fun getPath(): String = "/driver/getwaybillid"
    }

}
