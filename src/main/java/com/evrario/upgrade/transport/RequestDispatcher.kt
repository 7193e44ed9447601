/*
 * Creates a transporter of the requested class by reflection and gives it the request parameters.
 * It then hands that transporter and a callback, typed to receive it, to a task started on one
 * thread pool shared by every call.
 */
package com.evrario.upgrade.transport

import com.evrario.upgrade.network.async.ActionTask
import com.evrario.upgrade.network.model.BaseRequestModel
import com.evrario.upgrade.network.model.BaseResponseModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object RequestDispatcher {

    /**
     * A cached pool starts new threads on demand and reuses idle ones, so concurrent dispatches
     * are not queued behind each other.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private class DispatchTask<TransporterType : RequestTransporter<*,*>> constructor(
        actionResultCallback: Function1<TransporterType, Unit>
    ) : ActionTask<TransporterType>(actionResultCallback)

    fun <RequestParamsType : BaseRequestModel, ResultType: BaseResponseModel, TransporterType : RequestTransporter<RequestParamsType, ResultType>> execute(
        transporterClass: Class<TransporterType>,
        requestParamModel: RequestParamsType,
        callback: Function1<TransporterType, Unit>
    ) {
        // This needs a public no-argument constructor on the transporter class; without one, the
        // reflective call throws here, on the caller's thread.
        val transporter = transporterClass.newInstance()
        transporter.setRequestParams(requestParamModel)
        DispatchTask(callback).executeOnExecutor(executor, transporter)
    }
}
