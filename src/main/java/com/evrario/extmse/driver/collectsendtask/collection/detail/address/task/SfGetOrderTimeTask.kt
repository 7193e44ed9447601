/*
 * Asks for the order time windows for one start address. The response is a MotherResultModel
 * wrapping an OrderTimeBean, whose time_list holds each window's begin and end.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel

class SfGetOrderTimeTask :
    BaseHttpRequest<SfGetOrderTimeTask.Params, MotherResultModel<OrderTimeBean>>() {

    class Params(
        val start_address: String? = null
    ) : BaseRequestData() {
        override fun getPath() = "/driver/sfgetordertime"

    }

}
