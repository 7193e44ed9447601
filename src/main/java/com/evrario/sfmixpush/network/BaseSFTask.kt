/*
 * Base for network tasks whose response carries an errno/errmsg pair. After each execution,
 * doAfterExecute turns the response into resultStatus, and callers read that once the task has
 * finished.
 */
package com.evrario.sfmixpush.network

import network.task.NetworkTask

abstract class BaseSFTask<RequestData : BaseRequestData, Response : MotherResultModel<*>> : NetworkTask<RequestData, Response>() {

    companion object {
        const val ERR_NET_ERROR = 0x7ffffffd
        const val ERR_DATA_ERROR = 0x7ffffffe
    }

    /**
     * Starts as a network error, so reading it before doAfterExecute has run reports a failure.
     */
    var resultStatus: SealedTMSEResponseResultStatus<Response> =
            SealedTMSEResponseResultStatus.ResultError<Response>(ERR_NET_ERROR, "网络请求失败")

    override fun doBeforeExecute() {
        super.doBeforeExecute()
    }

    override fun doAfterExecute() {
        super.doAfterExecute()

        // A null response gives ERR_NET_ERROR, errno 0 gives Success wrapping the response, and
        // any other errno such as 1001 gives ResultError(1001, errmsg or "未知错误").
        resultStatus = when {
            response?.errno == null -> {
                SealedTMSEResponseResultStatus.ResultError(ERR_NET_ERROR, "网络请求失败")
            }
            this.response == null -> {
                SealedTMSEResponseResultStatus.ResultError(ERR_DATA_ERROR, "数据解析失败")
            }
            this.response!!.errno != 0 -> {
                SealedTMSEResponseResultStatus.ResultError(this.response!!.errno, this.response!!.errmsg ?: "未知错误")
            }
            else -> {
                SealedTMSEResponseResultStatus.Success(this.response!!)
            }
        }
    }
}
