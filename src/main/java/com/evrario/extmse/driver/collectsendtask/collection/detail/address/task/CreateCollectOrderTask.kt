/*
 * Describes the request that creates a collection order. Params carries the payment method,
 * customer id, sender and receiver contacts and addresses, temperature, SKU details, express type,
 * remark and order_etd. getPath names the endpoint, and the generic arguments tie these Params to
 * a MotherResultModel<String> result.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class CreateCollectOrderTask:
    BaseHttpRequest<CreateCollectOrderTask.Params, MotherResultModel<String>>() {

    /**
     * Every property defaults to null, so callers name only the fields they set. sku_count and
     * sku_weight are Strings, so numbers must be formatted first, and order_etd is the only Long.
     */
    class Params(

         val pay_method: String? = null,

         val cust_id: String? = null,

         val start_contact_name: String? = null,

         val start_contact_phone: String? = null,

         val start_province: String? = null,

         val start_city: String? = null,

         val start_district: String? = null,

         val start_address: String? = null,

         val end_contact_name: String? = null,

         val end_contact_phone: String? = null,

         val end_province: String? = null,

         val end_city: String? = null,

         val end_district: String? = null,

         val end_address: String? = null,

         val temperature: String? = null,

         val sku_count: String? = null,

         val sku_weight: String? = null,

         val sku_name: String? = null,

         val express_type: String? = null,

         val remark: String? = null,

         val order_etd: Long? = null,

    ) : BaseRequestData() {
        override fun getPath() = "/driver/createorder"

    }

}
