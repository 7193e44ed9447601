/*
 * Defines what a network backend must supply: a task operator looked up by tag, a task executor,
 * and a request record built from a task and its completion callback.
 */
package com.evrario.lib.support.websdk.network.core

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.executor.IExecutor
import com.evrario.lib.support.websdk.network.core.okhttp.OkHttpNetworkImpl
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams

abstract class NetworkLib {
    abstract fun getTaskOperator(tag: String?): AbsTaskOperator
    abstract fun getExecutor(): IExecutor
    abstract fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> getRequestRecord(
        task: Task,
        callback: (Task) -> Unit
    ): AbsRequestRecord<RequestData, Response, Task>

    companion object {
        // Each call builds a new OkHttpNetworkImpl, so callers never get a shared instance from
        // this factory.
        fun getNetworkImpl(): NetworkLib {
            return OkHttpNetworkImpl()
        }
    }
}
