/*
 * Base for network tasks whose responses are MotherResultModel. It defines two local error codes
 * just below Int.MAX_VALUE, which extStatus uses in place of a server status.
 */
package com.evrario.uatu2.network.task

import com.evrario.uatu2.network.model.BaseRequestModel
import com.evrario.uatu2.network.model.MotherResultModel

import network.task.NetworkTask

abstract class BaseSFTask<RequestData : BaseRequestModel, Response : MotherResultModel<*>> : NetworkTask<RequestData, Response>() {
    companion object {
        /**
         * Error：未能解析网络请求返回体
         */
        const val ERR_DATA_ERROR = Int.MAX_VALUE - 1

        /**
         * Error：网络请求错误
         */
        const val ERR_NET_ERROR = Int.MAX_VALUE - 2
    }
}
