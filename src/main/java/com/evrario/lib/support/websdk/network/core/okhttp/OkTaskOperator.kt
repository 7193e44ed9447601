/*
 * Task operator whose result hook stores the execution result as the record's Call, so cancelling
 * the record also cancels the network request.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.Call

open class OkTaskOperator(tag: String? = null):AbsTaskOperator(tag) {
    override fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> executeResultFun(
        absRecord: AbsRequestRecord<RequestData, Response, Task>,
        o: Any?
    ) {
        super.executeResultFun(absRecord, o)
        (absRecord as? OkRequestRecorder<RequestData, Response, Task>)?.apply {
            // The result must be a Call or null, because any other object makes this cast throw;
            // records of other types are left unchanged.
            call = o as Call?
        }
    }
}
