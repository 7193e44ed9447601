/*
 * Declares the customer id check: Param sends the customer id and task id to
 * "/driver/getcustidproject", and the reply wraps a nullable list of CustIdProjectModel entries.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CustIdProjectModel

class VerifyCustIdTask :
        BaseHttpRequest<VerifyCustIdTask.Param, MotherResultModel<ArrayList<CustIdProjectModel>?>>() {
    class Param(val cust_id: String, val task_id: String) : BaseRequestData() {
        override fun getPath(): String {
            return "/driver/getcustidproject"
        }
    }
}
