/*
 * Base for a network request task: execute hands the task itself to the request handler of the
 * shared SFNetworkManagerV2 instance. The task carries the result fields response, exception,
 * rawResult and responseStream, and a taskStatus that starts as Idle and changes only through
 * notifyResponseStateChange. The request method is resolved from the concrete subclass when the
 * task is built, while host, path, parameters and headers are read lazily from getParams().
 * toString summarises all of this for logging.
 */
package com.evrario.network2.task

import com.evrario.lib.multithreading.task.MultiThreadTask
import com.evrario.network2.SFNetworkManagerV2
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.network2.anno.getRequestMethodValue
import com.evrario.network2.params.AbsRequestParams
import com.evrario.network2.params.Header
import java.io.File
import java.io.InputStream

abstract class SFTask<RequestData : AbsRequestParams, Response> : MultiThreadTask<RequestData, Response>() {

    /**
     * Evaluated once, at construction, from the runtime subclass, so each concrete task class can
     * yield its own method value.
     */
    internal val requestMethod: RequestMethodEnum = javaClass.getRequestMethodValue()

    var exception: Exception? = null
    var rawResult: String? = null
    internal var responseStream: InputStream? = null

    internal var taskStatus: ResponseState = ResponseState.Idle

    @Throws(IllegalAccessException::class)
    override fun execute() {
        SFNetworkManagerV2.instance.requestHandler.handle(this)
    }

    /**
     * Each of these reads getParams() on first access and caches the value, so params must be
     * available by then and later changes to them are not seen.
     */
    val host: String by lazy { getParams().host }
    val path: String by lazy { getParams().path }
    val formParams: Map<String, String> by lazy { getParams().formParams }
    val fileParams: Map<String, File> by lazy { getParams().fileParams }
    val urlParams: Map<String, String> by lazy { getParams().urlParams }
    val headers: Header by lazy { getParams().headers }


    private var response: Response? = null
    override fun getResponse(): Response? {
        return response
    }
    override fun setResponse(response: Response?) {
        this.response = response
    }

    internal fun notifyResponseStateChange(type: ResponseState) {
        taskStatus = type
    }

    override fun toString(): String {
        return StringBuilder().apply {
            // Reading host and path here triggers their lazy getParams() reads if nothing has
            // accessed them yet.
            append("<path : $host$path>")
            // State appears only for the three terminal states; for example, a still-Idle task
            // with host "a.com", path "/x" and no parameters prints just "<path : a.com/x>".
            if (taskStatus == ResponseState.Success || taskStatus == ResponseState.Failure || taskStatus == ResponseState.Cancelled) {
                append("\n <state : ${taskStatus::class.java.name}>")
            }
            if (taskStatus == ResponseState.Success) {
                append(" <result : ${response?.toString()}>")
            }
            if (formParams.isNotEmpty()) {
                append("\n <form param : $formParams>")
            }
            if (urlParams.isNotEmpty()) {
                append(" <url param : $urlParams>")
            }
        }.toString()
    }
}
