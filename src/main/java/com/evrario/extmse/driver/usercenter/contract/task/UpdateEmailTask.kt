/*
 * Declares a request that sends a contact email list, as one string, to the driver
 * editcontactemail path and expects a generic result model.
 */
package com.evrario.extmse.driver.usercenter.contract.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class UpdateEmailTask : BaseHttpRequest<UpdateEmailTask.Params, MotherResultModel<Any>>() {
    data class Params(val contact_email_list: String) : BaseRequestData() {
        override fun getPath(): String = "/driver/editcontactemail"
    }
}
