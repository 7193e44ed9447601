/*
 * Plugs the OkHttp-based pieces into NetworkLib. The executor is the OkExecutor object, each
 * request is recorded in an OkRequestRecorder that can hold its Call, and task operators are
 * OkTaskOperator instances that store that Call once execution returns it.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.network.core.executor.IExecutor
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams

/**
 * 网络请求 OkHttpNetworkImpl
 */
class OkHttpNetworkImpl : NetworkLib() {
    override fun getExecutor(): IExecutor = OkExecutor

    override fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> getRequestRecord(
        task: Task,
        callback: (Task) -> Unit
    ): AbsRequestRecord<RequestData, Response, Task> {
        return OkRequestRecorder(task, callback)
    }

    override fun getTaskOperator(tag: String?): AbsTaskOperator {
        // Creates a new operator on every call, bound to the given tag.
        return OkTaskOperator(tag)
    }

}
