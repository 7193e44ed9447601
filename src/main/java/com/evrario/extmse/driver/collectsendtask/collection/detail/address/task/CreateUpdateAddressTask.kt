/*
 * Describes the request that saves an address-book entry. Params mirrors the fields of
 * AddressBookListModel under their JSON key names, so an entry read from the list can be sent back
 * with its id to edit it.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class CreateUpdateAddressTask :
    BaseHttpRequest<CreateUpdateAddressTask.Params, MotherResultModel<String>>() {

    /**
     * getPath tests only for null, so an empty-string address_id still counts as present and
     * selects the update endpoint.
     */
    class Params(
        val address: String? = null,
        val address_id: String? = null,
        val city: String? = null,
        val company: String? = null,
        val contact_name: String? = null,
        val contact_phone: String? = null,
        val district: String? = null,
        val is_default: String? = null,
        val province: String? = null
    ) : BaseRequestData() {
        // without an address id a new address is created, otherwise the existing one is updated
        override fun getPath() = if(address_id==null)"/driver/addresscreate" else "/driver/addressupdate"

    }

}
