/*
 * Forwards each task and its callback to the executor of a newly created NetworkLib implementation
 * and returns that executor's result unchanged.
 */
package com.evrario.lib.support.websdk.network.core.executor

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.params.SealedRequestParams

internal object TaskExecutorProxy : IExecutor {
    override fun <RequestData : SealedRequestParams, Response, T : SFTask<RequestData, Response>> execute(t: T, callback: (T) -> Unit): Any {
        return NetworkLib.getNetworkImpl().getExecutor().execute(t, callback)
    }
}
