/*
 * Abstract base for POST network tasks whose response type is a MotherResultModel. Each request
 * holds a result that starts as a network-error failure.
 */
package com.evrario.extmse.driver.base

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.network2.anno.RequestMethod
import com.evrario.network2.anno.RequestMethodEnum
import app.resources.ResourceUtils
import network.task.NetworkTask

@RequestMethod(requestMethod = RequestMethodEnum.POST)
abstract class BaseHttpRequest<RequestData : BaseRequestData, Response : MotherResultModel<*>> : NetworkTask<RequestData, Response>() {
    companion object {
        /**
         * These evaluate to 2147483645 and 2147483646, the two values just below Int.MAX_VALUE.
         */
        const val ERR_NET_ERROR = Int.MAX_VALUE - 2
        const val ERR_DATA_ERROR = Int.MAX_VALUE - 1
    }

    /**
     * It defaults to a failure with ERR_NET_ERROR and the localized network-error text.
     */
    var resultStatus: ApiResult<Response> = ApiResult.Failure<Response>(ERR_NET_ERROR, ResourceUtils.getString(R.string.network_request_error))

    override fun doBeforeExecute() {
        super.doBeforeExecute()
    }

    override fun doAfterExecute() {
        super.doAfterExecute()
    }
}
