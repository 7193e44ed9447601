/*
 * Request record that can also cancel the OkHttp Call behind its task; OkTaskOperator fills in the
 * Call after execution.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.Call

class OkRequestRecorder<RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>>(task: Task, callback: (Task) -> Unit,internal var call:Call? = null) :
    AbsRequestRecord<RequestData, Response, Task>(task, callback) {
    override fun cancelRequest(): Boolean {
        // Cancels the Call only when one was stored; the base then reports Cancel and returns
        // true.
        call?.cancel()
        return super.cancelRequest()
    }
}
