/*
 * Turns a finished request into a SealedResponseResultStatus: after the base hook runs,
 * doAfterExecute maps the parsed response's errno to success or a typed error. Every task built on
 * it uses the shared SfCookieJar.
 */
package com.evrario.lib.support.websdk.network

import com.evrario.lib.support.websdk.network.cookie.SfCookieJar
import okhttp3.CookieJar

/**
 * @Description :  基础的事务类
 */
abstract class BaseTask<RequestData : BaseRequestData, Response : BaseResponseModel<*>> constructor() :
    SFTask<RequestData, Response>() {

    companion object {
        const val ERR_NET_ERROR = Int.MAX_VALUE - 2

        const val ERR_DATA_ERROR = Int.MAX_VALUE - 1
    }

    /**
     * Starts as a network error, so reading it before doAfterExecute runs reports failure.
     */
    var resultStatus: SealedResponseResultStatus = SealedResponseResultStatus.ResultError(
        ERR_NET_ERROR,
        "网络请求失败"
    )

    /**
     *
     * 执行请求之后，会回调该方法，根据应答结果更新[resultStatus]
     */
    override fun doAfterExecute() {
        super.doAfterExecute()
        resultStatus = when {
            // This check comes first, so both a null response and a response with a null errno end
            // here as ERR_NET_ERROR.
            response?.errno == null -> {
                SealedResponseResultStatus.ResultError(
                    ERR_NET_ERROR,
                    "网络请求失败"
                )
            }
            response == null -> {
                SealedResponseResultStatus.ResultError(
                    ERR_DATA_ERROR,
                    "数据解析失败"
                )
            }
            // Any nonzero errno is passed through, with the server's errmsg or a fixed fallback
            // text.
            response!!.errno != 0 -> {
                SealedResponseResultStatus.ResultError(
                    response!!.errno,
                    response!!.errmsg ?: "未知错误"
                )
            }
            else -> {
                SealedResponseResultStatus.Success
            }
        }
    }

    override fun getCookieJar(): CookieJar = SfCookieJar

}
