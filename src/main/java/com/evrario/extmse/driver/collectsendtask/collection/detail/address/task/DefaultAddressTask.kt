/*
 * Sends one required address id to the default-address endpoint. Unlike the nullable Params
 * elsewhere, address_id cannot be null here, and the result body is typed Any.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *  修改默认地址
 */
class DefaultAddressTask :
    BaseHttpRequest<DefaultAddressTask.Params, MotherResultModel<Any>>() {

    class Params(
        val address_id: String
    ) : BaseRequestData() {
        override fun getPath() = "/driver/defaultaddress"

    }
}
