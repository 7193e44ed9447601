/*
 * Sends one required, non-null address id to the delete endpoint. The result is typed
 * MotherResultModel<Any>, so no specific body type is expected back.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

/**
 *  地址删除
 */
class DeleteAddressTask :
    BaseHttpRequest<DeleteAddressTask.Params, MotherResultModel<Any>>() {

    class Params(
        val address_id: String
    ) : BaseRequestData() {
        override fun getPath() = "/driver/addressdelete"

    }

}
